/*
 * Runs as a later pass to bring a checklist row back into view: the list is scrolled to its bottom
 * or the given field is made visible, and the layout is then updated.
 */
package unnamed;

import android.widget.EditText;

import galrotix.quickreminder.ViewReminder;

/** Second pass after a checklist row took the focus: scroll it into view again. */
public final class ReminderScrollRunnable implements Runnable {
    public final ViewReminder reminder;
    public final EditText editText;
    public final boolean scrollToEnd;

    public ReminderScrollRunnable(ViewReminder reminder, EditText editText, boolean scrollToEnd, byte mode) {
        this.reminder = reminder;
        this.editText = editText;
        this.scrollToEnd = scrollToEnd;
    }

    @Override
    public final void run() {
        // scrollToEnd chooses the end of the list over the single field.
        if (this.scrollToEnd) reminder.scrollListToBottom();
        else reminder.ensureEditVisible(this.editText);
        reminder.updateLayout();
    }
}
