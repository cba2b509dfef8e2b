/*
 * Per-worker ring buffer plus a single lastScheduledTask slot, with blockingTasksInBuffer counting
 * buffered mode-1 tasks. The owner adds with offer and takes with poll, which serves the slot
 * first. Another queue calls stealFrom or pollScheduled on a victim to move a mode-1 buffer task
 * or an aged slot task into its own slot. Indices grow without bound and are masked with & 127.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Fixed-capacity (128) task queue. Only the owner offers tasks; other workers
 * may poll or steal from it concurrently.
 */
public final class WorkQueue {
    public final AtomicReferenceArray<ScheduledTask> buffer = new AtomicReferenceArray<>(128);

    /**
     * Read and swapped through Unsafe using lastScheduledTaskOffset.
     */
    private volatile Object lastScheduledTask = null;
    private volatile int producerIndex = 0;

    private volatile int consumerIndex = 0;

    /**
     * Lets a stealer stop scanning as soon as the victim holds no mode-1 tasks.
     */
    private volatile int blockingTasksInBuffer = 0;

    public final ScheduledTask offer(final ScheduledTask task) {
        if (task.taskContext.getTaskMode() == 1) blockingTasksUpdater.incrementAndGet(this);
        // A difference of 127 counts as full, so at most 127 tasks sit in the buffer; a full
        // buffer returns the task to the caller, and null means it was stored.
        if ((producerIndex - consumerIndex) == 127) {
            return task; // Overflow
        }
        int i = producerIndex & 127;
        // A poller advances consumerIndex before clearing the slot, so this waits for that
        // getAndSet to finish.
        while (buffer.get(i) != null) {
            Thread.yield();
        }
        // The slot is written before producerIndex is incremented, so a consumer that sees the new
        // index also sees the task.
        buffer.lazySet(i, task);
        producerIndexUpdater.incrementAndGet(this);
        return null;
    }

    public final int size() {
        // The slot task counts as one more than the buffer difference.
        return (lastScheduledTask != null ? producerIndex - consumerIndex + 1 : producerIndex - consumerIndex);
    }

    public final ScheduledTask poll() {
        // A task that a steal left in lastScheduledTask goes first.
        final Object last = UnsafeAccess.getAndSetObject(this, lastScheduledTaskOffset, null);
        if (last != null) return (ScheduledTask) last;
        for (;;) {
            final int index = consumerIndex;
            if (index - producerIndex == 0) {
                return null;
            }
            final int slot = index & 127;
            // Claiming the index by CAS means two pollers never take the same slot.
            if (UnsafeAccess.unsafe.compareAndSwapInt(this, consumerIndexOffset, index, index + 1)) {
                final ScheduledTask next = buffer.getAndSet(slot, null);
                // A stealer already cleared this slot, so the loop moves on to the next index.
                if (next == null) {
                    continue;
                }
                if (next.taskContext.getTaskMode() == 1) {
                    blockingTasksUpdater.decrementAndGet(this);
                }
                return next;
            }
        }
    }

    /**
     * Returns -1 when a task was taken, -2 when nothing is eligible or this queue has no room for
     * the task a steal displaces, otherwise the nanoseconds to wait before retrying.
     */
    public final long stealFrom(WorkQueue victim) {
        if (lastScheduledTask != null && producerIndex - consumerIndex == 127) return -2;
        final int start = victim.consumerIndex;
        final int end = victim.producerIndex;
        AtomicReferenceArray<ScheduledTask> buffer = victim.buffer;
        // Scans the victim from its consumer index up to its producer index, stopping as soon as
        // its mode-1 count reaches 0.
        for (int index = start; index != end; index++) {
            int slot = index & 127;
            if (victim.blockingTasksInBuffer == 0) {
                break;
            }
            ScheduledTask value = buffer.get(slot);
            if (value != null && value.taskContext.getTaskMode() == 1) {
                // The CAS claims the task; on failure it retries only while the slot still holds
                // that same task.
                do {
                    if (buffer.compareAndSet(slot, value, null)) {
                        blockingTasksUpdater.decrementAndGet(victim);
                        Object previous = UnsafeAccess.getAndSetObject(this, lastScheduledTaskOffset, value);
                        if (previous != null) {
                            // The task displaced from this queue's slot goes into its buffer,
                            // which the first check ensured has room.
                            offer((ScheduledTask) previous);
                        }
                        return -1;
                    }
                } while (buffer.get(slot) == value);
            }
        }
        // If no mode-1 buffer task was taken, this falls back to the victim's slot, again
        // restricted to mode 1.
        return pollScheduled(victim,true);
    }

    public final long pollScheduled(WorkQueue queue, boolean onlyBlocking) {
        // A full buffer could not take the task that this queue's lastScheduledTask gives up.
        if (lastScheduledTask != null && producerIndex - consumerIndex == 127) return -2;
        while (true) {
            Object value = queue.lastScheduledTask;
            if (value == null) {
                return -2;
            } else if(onlyBlocking && ((ScheduledTask) value).taskContext.getTaskMode() != 1) {
                return -2;
            } else {
                long now = System.nanoTime();
                long age = now - ((ScheduledTask) value).submissionTime;
                long resolution = SchedulerDefaults.stealingResolutionNs;
                // A slot task younger than the resolution is left alone and the remaining wait is
                // returned; for example, a resolution of 100000 ns and an age of 30000 ns returns
                // 70000.
                if (age < resolution) {
                    return resolution - age;
                }
                while (true) {
                    // Taking the task by CAS on the victim's slot ensures only one thief wins it.
                    if (UnsafeAccess.unsafe.compareAndSwapObject(queue, lastScheduledTaskOffset, value, null)) {
                        Object previous = UnsafeAccess.getAndSetObject(this, lastScheduledTaskOffset, value);
                        if (previous != null) {
                            offer((ScheduledTask) previous);
                        }
                        return -1;
                    }
                    // Another worker took or replaced the task; re-read it
                    if (UnsafeAccess.unsafe.getObjectVolatile(queue, lastScheduledTaskOffset) != value) {
                        break;
                    }
                }
            }
        }
    }

    static {
        // Offsets and updaters let CAS and atomic adds work on the volatile fields; a missing
        // field fails class initialization.
        try {
            lastScheduledTaskOffset = UnsafeAccess.unsafe.objectFieldOffset(WorkQueue.class.getDeclaredField("lastScheduledTask"));
            producerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(WorkQueue.class, "producerIndex");
            consumerIndexOffset = UnsafeAccess.unsafe.objectFieldOffset(WorkQueue.class.getDeclaredField("consumerIndex"));

            blockingTasksUpdater = AtomicIntegerFieldUpdater.newUpdater(WorkQueue.class, "blockingTasksInBuffer");
        } catch (NoSuchFieldException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    public static final long lastScheduledTaskOffset;

    public static final AtomicIntegerFieldUpdater producerIndexUpdater;

    public static final long consumerIndexOffset;

    public static final AtomicIntegerFieldUpdater blockingTasksUpdater;
}
