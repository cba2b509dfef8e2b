package unnamed;

import android.app.Dialog;
import android.view.View;

import galrotix.quickreminder.QuickReminder;

/**
 * Dialog button handler. The four ints hold recurrence, days, interval and unit for addToCalendar.
 */
public final class ReminderDialogClickListener implements View.OnClickListener {
    public final long timeMillis;
    public final QuickReminder reminder;
    public final int fourthValue;
    public final int thirdValue;
    public final Dialog dialog;
    public final int secondValue;
    public final int firstValue;
    public final byte action;

    public ReminderDialogClickListener(QuickReminder reminder, Dialog dialog, long time, int recurrence, int days, int interval, int unit, byte action) {
        this.action = action;
        this.reminder = reminder;
        this.dialog = dialog;
        this.timeMillis = time;
        this.firstValue = recurrence;
        this.secondValue = days;
        this.thirdValue = interval;
        this.fourthValue = unit;
    }

    @Override
    public final void onClick(View v) {
        String[] permissions = QuickReminder.PERMISSIONS;
        Dialog dialog = this.dialog;
        switch (this.action) {
            case 0:
                DialogDismissListener dismissListener = new DialogDismissListener(dialog, (byte) 1);
                final QuickReminder reminder = this.reminder;
                // saveReminder runs only when ensureNotificationPermission returns true. If either
                // fails, the dialog stays open and nothing is added to the calendar.
                if (reminder.ensureNotificationPermission(dismissListener) && reminder.saveReminder()) {
                    dialog.dismiss();
                    reminder.addToCalendar(this.timeMillis, this.firstValue, this.secondValue, this.thirdValue, this.fourthValue);
                    // This runs after addToCalendar, which takes the schedule from this listener's
                    // fields rather than from the reminder.
                    reminder.restoreSavedSchedule();
                    reminder.resetForm();
                    return;
                }
                return;

            default:
                // Other actions add to the calendar without saving the reminder.
                dialog.dismiss();
                final QuickReminder reminder2 = this.reminder;
                reminder2.addToCalendar(this.timeMillis, this.firstValue, this.secondValue, this.thirdValue, this.fourthValue);
                reminder2.restoreSavedSchedule();
        }
    }
}
