package unnamed;

import android.app.Dialog;
import android.view.View;

import galrotix.quickreminder.ViewReminder;

/**
 * "Delete history only" in the viewer's delete-history dialog: the entry goes, the saved reminder
 * it came from stays.
 */
public final class CalendarPromptNoListener implements View.OnClickListener {
    public final ViewReminder reminder;
    public final String historyId;
    public final Dialog dialog;

    public CalendarPromptNoListener(ViewReminder reminder, String historyId, Dialog dialog) {
        this.reminder = reminder;
        this.historyId = historyId;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        // The stored data is kept only when the entry itself is the live reminder.
        reminder.deleteHistoryEntry(historyId, !historyId.equals(ReminderUtils.resolveActiveReminder(reminder.getApplicationContext(), historyId)));
        reminder.closeViewer();
    }
}
