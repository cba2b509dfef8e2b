/*
 * A platform back-gesture callback that forwards every back event to the reminder's handleBack.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

import galrotix.quickreminder.QuickReminder;

public final class ReminderBackCallback implements OnBackInvokedCallback {
    public final QuickReminder reminder;

    public ReminderBackCallback(final QuickReminder reminder) {
        this.reminder = reminder;
    }

    @Override
    public final void onBackInvoked() {
        this.reminder.handleBack();
    }
}
