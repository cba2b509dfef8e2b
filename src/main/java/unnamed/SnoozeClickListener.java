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

    public SnoozeClickListener(QuickReminder activity, Dialog dialog, ParseResult entry, long time, String label) {
        this.activity = activity;
        this.dialog = dialog;
        this.entry = entry;
        this.time = time;
        this.label = label;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        // The entry is changed in place, so the schedule dialog sees the new time and no other
        // a.m./p.m. reading.
        this.entry.timeMillis = this.time;
        this.entry.alternateTimeMillis = 0L;
        this.activity.showScheduleDialog(this.entry, this.label);
    }
}
