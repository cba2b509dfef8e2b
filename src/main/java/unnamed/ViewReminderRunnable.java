package unnamed;

import galrotix.quickreminder.ViewReminder;

/**
 * Later passes of the reminder viewer. Mode 0 refreshes the transcript card (while a
 * transcription runs); mode 1 re-fits the layout above the keyboard after a row took the focus.
 */
public final class ViewReminderRunnable implements Runnable {
    public final byte mode;
    public final ViewReminder reminder;
    public final boolean scrollToEnd;

    public ViewReminderRunnable(ViewReminder reminder, boolean scrollToEnd, byte mode) {
        this.mode = mode;
        this.reminder = reminder;
        this.scrollToEnd = scrollToEnd;
    }

    @Override
    public final void run() {
        ViewReminder reminder = this.reminder;
        if (reminder.isFinishing()) return;
        switch (this.mode) {
            case 0:
                reminder.updateTranscriptCard();
                return;
            default:
                reminder.adjustForKeyboard();
                reminder.updateLayout();
                if (this.scrollToEnd) reminder.scrollListToBottom();
        }
    }
}
