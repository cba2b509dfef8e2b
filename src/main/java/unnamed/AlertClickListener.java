/*
 * Handles a lock-screen alert button. Dismiss cancels the reminder only when
 * ViewReminder.isNumeric accepts the alert's notification id; otherwise it closes the viewer like
 * Close.
 */
package unnamed;

import android.view.View;

import galrotix.quickreminder.ReminderAlertActivity;
import galrotix.quickreminder.ViewReminder;

/** Buttons of the lock-screen alert: 0 Dismiss (the reminder), 1 and 2 Close (the alert only). */
public final class AlertClickListener implements View.OnClickListener {
    public final ReminderAlertActivity activity;
    public final byte action;

    public AlertClickListener(ReminderAlertActivity activity, byte action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        if (this.action == 0 && ViewReminder.isNumeric(activity.notificationId)) {
            activity.cancelReminder(activity.notificationId, true);
        } else {
            activity.closeViewer();
        }
    }
}
