package unnamed;

import galrotix.quickreminder.QuickReminder;

/**
 * Mode 0: goes on with what ReminderParser read from the note. showScheduleDialog offers the other
 * a.m./p.m. reading when there is one, then applies the time and recurrence to the editor and opens
 * the schedule confirmation.
 */
public final class ReminderListener implements Runnable {
    public final QuickReminder reminder;
    public final ParseResult result;
    public final byte mode;

    public ReminderListener(QuickReminder reminder, ParseResult result, byte mode) {
        this.reminder = reminder;
        this.result = result;
        this.mode = mode;
    }

    @Override
    public final void run() {
        reminder.showScheduleDialog(result, reminder.formatTime(result.timeMillis));
    }
}
