package unnamed;

import android.graphics.drawable.Icon;

/**
 * One tile of the main screen's list or history grid. pinned = scheduled, and pinTime the
 * scheduled time (a history entry's time for history tiles), which ReminderComparator orders by.
 */
public final class ReminderItem {
    public final String title;
    public final String message;
    public final String id;
    public final boolean pinned;
    public final Icon icon;
    public final long pinTime;
    public final String imagePath;

    public ReminderItem(String title, String message, String id, boolean pinned, Icon icon, long pinTime, String imagePath) {
        this.title = title;
        this.message = message;
        this.id = id;
        this.pinned = pinned;
        this.icon = icon;
        this.pinTime = pinTime;
        this.imagePath = imagePath;
    }
}
