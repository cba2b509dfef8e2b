/*
 * Holds an untyped item list with start and elapsed time counters.
 */
package unnamed;

import java.util.ArrayList;

public final class TimedList {
    public final ArrayList items;
    public long startTime = 0;
    public long elapsedTime = 0;

    public TimedList() { items = new ArrayList(); }
}
