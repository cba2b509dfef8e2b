package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.app.NotificationManagerCompat;

import galrotix.quickreminder.ViewReminder;

/** Runnables posted to a view or the main thread; the mode picks which. */
public final class NewlineHandler implements Runnable {
    public final byte mode;
    public Context context;
    public String childIds;
    public String group;
    public ViewReminder reminder;
    public LinearLayout row;

    /** Mode 1: the group summary was dismissed; its child notifications are cancelled. */
    public NewlineHandler(Context context, String childIds, String group, byte mode) {
        this.mode = mode;
        this.context = context;
        this.childIds = childIds;
        this.group = group;
    }

    /** Mode 4: Enter in a checklist row of the viewer; a new row follows it. */
    public NewlineHandler(ViewReminder reminder, View view, LinearLayout row, byte mode) {
        this.mode = mode;
        this.reminder = reminder;
        this.row = row;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1:
                for (String id : childIds.split(",")) {
                    try {
                        NotificationManagerCompat.from(context).cancel(Integer.parseInt(id));
                    } catch (NumberFormatException ignored) {
                    }
                }
                break;
            case 4:
                reminder.insertRowAfter(row);
                break;
        }
    }
}
