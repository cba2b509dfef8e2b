package unnamed;

import galrotix.quickreminder.ViewReminder;

/** Later pass of the reminder viewer: re-fits the layout above the keyboard after a row took the focus. */
public final class ViewReminderRunnable implements Runnable {
    public final ViewReminder reminder;
    public final boolean scrollToEnd;

    public ViewReminderRunnable(ViewReminder reminder, boolean scrollToEnd, byte mode) {
        this.reminder = reminder;
        this.scrollToEnd = scrollToEnd;
    }

    @Override
    public final void run() {
        reminder.adjustForKeyboard();
        reminder.updateLayout();
        if (this.scrollToEnd) reminder.scrollListToBottom();
    }
}
