/*
 * Orders elements by a mode byte that also fixes how source and both arguments are cast. Mode 0
 * compares reminder id strings using SharedPreferences, mode 1 compares MaterialButtons inside a
 * toggle group, and any other mode compares ReminderItems using the QuickReminder activity.
 * Passing the wrong types for the chosen mode throws ClassCastException.
 */
package unnamed;

import android.content.SharedPreferences;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Comparator;

import galrotix.quickreminder.QuickReminder;

public final class ReminderComparator implements Comparator {
    public final byte sortMode;
    public final Object source;

    public ReminderComparator(Object source, byte sortMode) {
        this.sortMode = sortMode;
        this.source = source;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (this.sortMode) {
            case 0:
                String id1 = (String)o1;
                String id2 = (String)o2;
                SharedPreferences prefs = (SharedPreferences)this.source;
                boolean scheduled1 = PathBuilder.getBooleanPref(id1, "scheduled", prefs, false);
                boolean scheduled2 = PathBuilder.getBooleanPref(id2, "scheduled", prefs, false);
                // Scheduled ids sort first: only a scheduled first argument returns -1, and the
                // other mismatch falls through to return 1.
                if (scheduled1 != scheduled2) {
                    if (scheduled1) return -1;
                } else {
                    String timeKey1 = PathBuilder.join(id1, "schedTime");
                    String timeKey2 = PathBuilder.join(id2, "schedTime");
                    long defaultTime1 = 0;
                    // An id that parses as a number is the default schedule time, and a
                    // non-numeric id defaults to 0.
                    try { defaultTime1 = Long.parseLong(id1); } catch (NumberFormatException e1) {}
                    long time1 = prefs.getLong(timeKey1, defaultTime1);
                    long defaultTime2 = 0;
                    try { defaultTime2 = Long.parseLong(id2); } catch (NumberFormatException e2) {}
                    long time2 = prefs.getLong(timeKey2, defaultTime2);

                    // Two unscheduled ids, or equal times, sort by descending numeric id, so "9"
                    // comes before "5"; scheduled ids with different times sort by ascending time.
                    if (!scheduled1 || time1 == time2) {
                        long number2 = 0;
                        try { number2 = Long.parseLong(id2); } catch (NumberFormatException e3) {}
                        long number1 = 0;
                        try { number1 = Long.parseLong(id1); } catch (NumberFormatException e4) {}
                        return Long.compare(number2, number1);
                    }

                    if (time1 < time2) return -1;
                }
                return 1;
            case 1:
                MaterialButton button1 = (MaterialButton)o1;
                MaterialButton button2 = (MaterialButton)o2;
                MaterialButtonToggleGroup group = (MaterialButtonToggleGroup)this.source;
                // Boolean ordering puts false before true, so unchecked buttons come first, then
                // unpressed ones, then the lower child index.
                int cmp = Boolean.valueOf(button1.isChecked()).compareTo(Boolean.valueOf(button2.isChecked()));
                if (cmp == 0) {
                    cmp = Boolean.valueOf(button1.isPressed()).compareTo(button2.isPressed());
                    if (cmp == 0) {
                        cmp = Integer.valueOf(group.indexOfChild(button1))
                            .compareTo(group.indexOfChild(button2));
                    }
                }
                return cmp;
            default:
                ReminderItem item1 = (ReminderItem)o1;
                ReminderItem item2 = (ReminderItem)o2;
                QuickReminder activity = (QuickReminder)this.source;

                // Outside history view the position from ReminderUtils.indexOfReminder decides
                // first: the smaller index comes first, and only equal indices fall through.
                if (!activity.showHistory) {
                    int index1 = ReminderUtils.indexOfReminder(activity.preferences, item1.id);
                    int index2 = ReminderUtils.indexOfReminder(activity.preferences, item2.id);
                    if (index1 != index2) {
                        return index1 < index2 ? -1 : 1;
                    }
                }

                boolean itemScheduled1 = item1.scheduled;
                long sortTime1 = item1.sortTime;
                boolean itemScheduled2 = item2.scheduled;
                long sortTime2 = item2.sortTime;

                // Scheduled items come first; two scheduled items with different times sort by
                // ascending time.
                if (itemScheduled1 != itemScheduled2) {
                    // A scheduled first item reaches the final -1, so scheduled items precede
                    // unscheduled ones.
                    if (!itemScheduled1) return 1;
                } else if (!itemScheduled1 || sortTime1 == sortTime2) {
                    // Fall back to the id, which holds the creation timestamp
                    long key1 = sortTime1 > 0 ? sortTime1 : 0;
                    // A sort time of zero or less falls back to the numeric id, with non-numeric
                    // ids counting as 0.
                    if (key1 == 0) {
                        try { key1 = Long.parseLong(item1.id); } catch (NumberFormatException e1) {}
                    }
                    long key2 = sortTime2 > 0 ? sortTime2 : 0;
                    if (key2 == 0) {
                        try { key2 = Long.parseLong(item2.id); } catch (NumberFormatException e2) {}
                    }
                    if (key1 == key2) return 0;
                    // The larger key comes first: two unscheduled items, one with sortTime 0 and
                    // id "100" and the other with sortTime 200, give keys 100 and 200, so this
                    // returns 1 and the second item leads.
                    if (key1 <= key2) return 1;
                } else if (sortTime1 >= sortTime2) return 1;

                // Reached when only the first item is scheduled, when its fallback key is larger,
                // or when its scheduled time is earlier.
                return -1;
        }
    }
}
