/*
 * Fills a SparseArray of TimedList values lazily: getOrCreate returns the value at an index,
 * creating and storing one when absent.
 */
package unnamed;

import android.util.SparseArray;

public final class SparseValueCache {
    public SparseArray cells;
    public int count;

    /**
     * Requires cells to be assigned first, since the field starts as null.
     */
    public final TimedList getOrCreate(int index) {
        TimedList value = (TimedList) cells.get(index);
        if (value == null) {
            value = new TimedList();
            cells.put(index, value);
        }
        return value;
    }
}
