/*
 * Click handler for the reminder dialog's buttons, carrying a schedule (time, recurrence, days,
 * interval, unit) captured at construction and passed to QuickReminder.addToCalendar. Action 0
 * saves the reminder first and continues only when both the permission check and the save succeed.
 * Any other action dismisses, adds to the calendar and restores the saved schedule without saving
 * or resetting the form.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import galrotix.quickreminder.QuickReminder;

public final class ReminderDialogClickListener implements View.OnClickListener {
    public final long timeMillis;
    public final QuickReminder reminder;
    public final int unit;
    public final int interval;
    public final Dialog dialog;
    public final int days;
    public final int recurrence;
    public final byte action;

    public ReminderDialogClickListener(QuickReminder reminder, Dialog dialog, long time, int recurrence, int days, int interval, int unit, byte action) {
        this.action = action;
        this.reminder = reminder;
        this.dialog = dialog;
        this.timeMillis = time;
        this.recurrence = recurrence;
        this.days = days;
        this.interval = interval;
        this.unit = unit;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                // Built before the check and handed to ensureNotificationPermission; the &&
                // short-circuits, so saveReminder runs only after a true permission result, and a
                // false from either call leaves the dialog open with nothing else done.
                DialogDismissListener dismissListener = new DialogDismissListener(dialog, (byte) 1);
                if (reminder.ensureNotificationPermission(dismissListener) && reminder.saveReminder()) {
                    dialog.dismiss();
                    // Order after a successful save: dismiss, add the captured schedule to the
                    // calendar, restore the schedule saved when the dialog was opened, then clear
                    // the form.
                    reminder.addToCalendar(this.timeMillis, this.recurrence, this.days, this.interval, this.unit);
                    reminder.restoreSavedSchedule();
                    reminder.resetForm();
                    return;
                }
                return;

            default:
                dialog.dismiss();
                reminder.addToCalendar(this.timeMillis, this.recurrence, this.days, this.interval, this.unit);
                reminder.restoreSavedSchedule();
        }
    }
}
