package unnamed;

import android.app.Dialog;
import android.view.View;

import galrotix.quickreminder.QuickReminder;

/**
 * Applies a chosen snooze time to an entry and reopens the schedule dialog.
 */
public final class SnoozeClickListener implements View.OnClickListener
{
    public final Dialog dialog;
    public final QuickReminder activity;
    public final String label;
    public final ParseResult entry;
    public final long time;

    public SnoozeClickListener(QuickReminder quickReminder, Dialog dialog, ParseResult reminderEntry2, long time, String label) {
        this.activity = quickReminder;
        this.dialog = dialog;
        this.entry = reminderEntry2;
        this.time = time;
        this.label = label;
    }

    @Override
    public final void onClick(View view) {
        String[] projection = QuickReminder.CONTACT_PROJECTION;
        this.dialog.dismiss();
        ParseResult reminderEntry2 = this.entry;
        // The entry is changed in place, so the schedule dialog sees the new time and no other
        // a.m./p.m. reading.
        reminderEntry2.timeMillis = this.time;
        reminderEntry2.alternateTimeMillis = 0L;
        this.activity.showScheduleDialog(reminderEntry2, this.label);
    }
}
