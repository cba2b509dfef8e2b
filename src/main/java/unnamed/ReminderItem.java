package unnamed;

import android.graphics.drawable.Icon;

/**
 * One tile of the main screen's list or history grid. sortTime is the scheduled time (a history
 * entry's time for history tiles), which ReminderComparator orders by.
 */
public final class ReminderItem {
    public final String title;
    public final String message;
    public final String id;
    public final boolean scheduled;
    public final Icon icon;
    public final long sortTime;
    public final String imagePath;

    public ReminderItem(String title, String message, String id, boolean scheduled, Icon icon, long sortTime, String imagePath) {
        this.title = title;
        this.message = message;
        this.id = id;
        this.scheduled = scheduled;
        this.icon = icon;
        this.sortTime = sortTime;
        this.imagePath = imagePath;
    }
}
