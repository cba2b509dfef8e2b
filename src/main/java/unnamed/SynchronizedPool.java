/*
 * An ObjectPool built with 12 whose pop and pushUnique each run while holding the lock field, so
 * concurrent threads enter them one at a time.
 */
package unnamed;

/**
 * Synchronized pool
 */
public final class SynchronizedPool extends ObjectPool {
    public final Object lock = new Object();

    public SynchronizedPool() {
        super(12);
    }

    @Override
    public final Object pop() {
        synchronized (lock) {
            return super.pop();
        }
    }

    @Override
    public final boolean pushUnique(Object item) {
        synchronized (lock) {
            return super.pushUnique(item);
        }
    }
}
