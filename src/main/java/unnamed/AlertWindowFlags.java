/*
 * Static helpers that let the reminder alert activity appear over the lock screen and turn the
 * screen on when it is shown.
 */
package unnamed;

import galrotix.quickreminder.ReminderAlertActivity;

public abstract class AlertWindowFlags {
	public static void showOverLockScreen(ReminderAlertActivity activity) {
		activity.setShowWhenLocked(true);
	}

	public static void turnScreenOn(ReminderAlertActivity activity) {
		activity.setTurnScreenOn(true);
	}
}
