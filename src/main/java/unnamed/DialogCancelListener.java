package unnamed;

import android.content.DialogInterface;

import galrotix.quickreminder.QuickReminder;

/** Mode 3: the calendar prompt was cancelled, so the schedule saved before calendar mode comes back. */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final QuickReminder reminder;
    public final byte mode;

    public DialogCancelListener(QuickReminder reminder, byte mode) {
        this.reminder = reminder;
        this.mode = mode;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        reminder.restoreSavedSchedule();
    }
}
