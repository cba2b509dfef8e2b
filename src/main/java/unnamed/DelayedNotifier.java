package unnamed;

import android.content.Context;

/**
 * Runs a little after a reminder was posted (mode 0) or dismissed (mode 1): the group summary of
 * that channel group is posted again, or cancelled when fewer than 3 reminders remain in it.
 */
public final class DelayedNotifier implements Runnable {
    public final Context context;
    public final String group;
    public final byte mode;

    public DelayedNotifier(Context context, String group, byte mode) {
        this.context = context;
        this.group = group;
        this.mode = mode;
    }

    @Override
    public final void run() {
        ReminderUtils.postGroupSummary(context, group);
    }
}
