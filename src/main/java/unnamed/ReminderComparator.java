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
        // Each mode expects its own element and source types; mismatched ones throw
        // ClassCastException.
        switch (this.sortMode) {
            case 0:
                String id1 = (String)o1;
                String id2 = (String)o2;
                SharedPreferences prefs = (SharedPreferences)this.source;
                boolean sched1 = PathBuilder.getBooleanPref(id1, "scheduled", prefs, false);
                boolean sched2 = PathBuilder.getBooleanPref(id2, "scheduled", prefs, false);
                // Mode 0 puts scheduled ids before unscheduled ones, and orders scheduled ids by
                // ascending schedTime.
                if (sched1 != sched2) {
                    if (sched1) return -1;
                } else {
                    String s1 = PathBuilder.join(id1, "schedTime");
                    String s2 = PathBuilder.join(id2, "schedTime");
                    long sched1t = 0;
                    // A missing schedTime defaults to the id read as a number; a non-numeric id
                    // gives 0.
                    try { sched1t = Long.parseLong((String)o1); } catch (NumberFormatException e1) {}
                    long t1 = prefs.getLong(s1, sched1t);
                    long sched2t = 0;
                    try { sched2t = Long.parseLong((String)o2); } catch (NumberFormatException e2) {}
                    long t2 = prefs.getLong(s2, sched2t);

                    // Ties fall back to descending numeric id, so "20" sorts before "10".
                    if (!sched1 || t1 == t2) {
                        long tmp1 = 0;
                        try { tmp1 = Long.parseLong((String)o2); } catch (NumberFormatException e3) {}
                        long tmp2 = 0;
                        try { tmp2 = Long.parseLong((String)o1); } catch (NumberFormatException e4) {}
                        return Long.compare(tmp1, tmp2);
                    }

                    if (t1 < t2) return -1;
                }
                return 1;
            case 1:
                MaterialButton b1 = (MaterialButton)o1;
                MaterialButton b2 = (MaterialButton)o2;
                MaterialButtonToggleGroup group = (MaterialButtonToggleGroup)this.source;
                // Each boolean key sorts false before true; ties go to pressed state, then
                // position in the group.
                int cmp = Boolean.valueOf(b1.isChecked()).compareTo(Boolean.valueOf(b2.isChecked()));
                if (cmp == 0) {
                    cmp = Boolean.valueOf(b1.isPressed()).compareTo(b2.isPressed());
                    if (cmp == 0) {
                        cmp = Integer.valueOf(group.indexOfChild(b1))
                            .compareTo(group.indexOfChild(b2));
                    }
                }
                return cmp;
            default:
                ReminderItem i1 = (ReminderItem)o1;
                ReminderItem i2 = (ReminderItem)o2;
                QuickReminder rem = (QuickReminder)this.source;

                // While history is hidden, stored reminder order takes priority over pinning.
                if (!rem.showHistory) {
                    int index1 = ReminderUtils.indexOfReminder(rem.preferences, i1.id);
                    int index2 = ReminderUtils.indexOfReminder(rem.preferences, i2.id);
                    if (index1 != index2) {
                        return index1 < index2 ? -1 : 1;
                    }
                }

                boolean pinned1 = i1.pinned;
                long pin1 = i1.pinTime;
                boolean pinned2 = i2.pinned;
                long pin2 = i2.pinTime;

                // Pinned items come first; two pinned items with different pin times sort by
                // ascending pin time.
                if (pinned1 != pinned2) {
                    if (!pinned1) return 1;
                } else if (!pinned1 || pin1 == pin2) {
                    // Fall back to the id, which holds the creation timestamp
                    long t1 = pin1 > 0 ? pin1 : 0;
                    // A pin time of zero or less falls back to the numeric id, with non-numeric
                    // ids counting as 0.
                    if (t1 == 0) {
                        try { t1 = Long.parseLong(i1.id); } catch (NumberFormatException e1) {}
                    }
                    long t2 = pin2 > 0 ? pin2 : 0;
                    if (t2 == 0) {
                        try { t2 = Long.parseLong(i2.id); } catch (NumberFormatException e2) {}
                    }
                    if (t1 == t2) return 0;
                    // Larger keys sort first; equal keys compare as 0.
                    if (t1 <= t2) return 1;
                } else if (pin1 >= pin2) return 1;

                return -1;
        }
    }
}
