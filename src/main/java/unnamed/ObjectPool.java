package unnamed;

/**
 * Fixed-capacity LIFO pool. pop returns the most recently pushed item.
 */
public class ObjectPool {
    /** Number of items */
    public int size;
    /** Pooled items */
    public final Object[] items;

    /**
     * @param capacity Max capacity
     */
    public ObjectPool(int capacity) {
        if(capacity<=0) {
            DebugLog.error("The max pool size must be > 0");
            // "throw null" raises a NullPointerException after the error is logged.
            throw null;
        }
        items = new Object[capacity];
    }

    /**
     * Takes the most recently stored object out of the pool
     * @return Object popped or null
     */
    public Object pop() {
        if(size>0) {
            final int index = size-1;
            final Object item = items[index];
            // Free up the pooled object
            items[index] = null;
            // Less items
            size = index;
            return item;
        }
        return null;
    }

    /**
     * Returns (stores) back an object
     * @param item Object to store
     */
    public void push(Object item) {
        // When the pool is full, the item is discarded without notice. No duplicate check is made
        // here.
        if(size<items.length) {
            // More items
            items[size++] = item;
        }
    }

    /**
     * Returns (stores) back an object - Check for duplicates
     * @param item Object to store
     */
    public boolean pushUnique(Object item) {
        // Check for duplicates
        for(int index=0;index<size;index++) if (items[index]==item) {
            // Duplicates are matched by reference (==), not equals(), in a linear scan.
            DebugLog.warn("Already in the pool!");
            return false;
        }
        if(size<items.length) {
            // More items
            items[size++] = item;
            return true;
        }
        return false;
    }

    /** Default constructor. Max size is 256 */
    public ObjectPool() {
        // Capacity is 256.
        items = new Object[256];
    }
}
