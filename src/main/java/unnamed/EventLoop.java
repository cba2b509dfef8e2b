/*
 * Lock-free task queue for an event loop thread. _queue holds nothing, a single task, a TaskList
 * of tasks, or the CLOSED marker, and it is changed only through compare-and-swap at the offset
 * taken in the static block. enqueue adds a task from any thread and unparks the loop thread.
 * nextDelay runs at most one queued task on the loop thread. Once the loop is completed or closed,
 * tasks are handed to FallbackEventLoop instead. A non-null _delayed makes isEmpty and nextDelay
 * call DebugLog.reportError.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.concurrent.locks.LockSupport;

public abstract class EventLoop extends TaskDispatcher {
	private volatile Object _queue = null;
	private volatile Object _delayed = null;
	private volatile int _isCompleted = 0;
	/**
	 * Field offset of _queue, used by every Unsafe compare-and-swap and volatile read in this
	 * class.
	 */
	public static final long queueOffset;
	static {
		try {
			queueOffset = UnsafeAccess.UNSAFE.objectFieldOffset(EventLoop.class.getDeclaredField("_queue"));
			AtomicReferenceFieldUpdater.newUpdater(EventLoop.class, Object.class, "_delayed");
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	public final void enqueue(ScheduledTask task) {
		// Retries until the task is stored. Breaking out of this loop (completed, CLOSED, or
		// addTask returning 2) falls through to the fallback loop, while break retry starts
		// another attempt with a fresh read of _queue.
		while (true) {
			Object queue = this._queue;
			if (this._isCompleted != 0) {
				break;
			}
			retry: {
				added: {
					if (queue == null) {
						while (true) {
							// Empty queue: the task itself is installed as the single queued item.
							// If another thread installs something first, the outer loop retries
							// against that new value.
							if (UnsafeAccess.UNSAFE.compareAndSwapObject(this, queueOffset, null, task)) {
								break;
							}
							if (UnsafeAccess.UNSAFE.getObjectVolatile(this, queueOffset) != null) {
								break retry;
							}
						}
					} else {
						if (!(queue instanceof TaskList)) {
							if (queue == DialogFactory.CLOSED) {
								break;
							}

							// A single queued task is upgraded to a TaskList that holds the old
							// task and then the new one, which keeps their order. If _queue
							// changed meanwhile, the CAS fails and the outer loop retries.
							TaskList newList = new TaskList(8, true);
							newList.addTask((Runnable) queue);
							newList.addTask(task);
							do {
								if (UnsafeAccess.UNSAFE.compareAndSwapObject(this, queueOffset, queue, newList)) {
									break added;
								}
							} while (UnsafeAccess.UNSAFE.getObjectVolatile(this, queueOffset) == queue);
							break retry;
						}

						TaskList list = ((TaskList) queue);
						// For addTask, 0 means the task was stored. 1 makes this method swap in
						// list.next() and retry. 2 sends the task to the fallback loop. Any other
						// value retries.
						int result = list.addTask(task);
						if (result != 0) {
							if (result != 1) {
								if (result != 2) {
									break retry;
								}
								// hand over to the fallback loop
								break;
							}

							TaskList next = list.next();
							while (!UnsafeAccess.UNSAFE.compareAndSwapObject(this, queueOffset, queue, next)
									&& UnsafeAccess.UNSAFE.getObjectVolatile(this, queueOffset) == queue) {
							}
							break retry;
						}
					}
				}

				// Reached only after a successful add. The loop thread is unparked unless the
				// caller is that thread itself.
				Thread thread = this.getThread();
				if (Thread.currentThread() != thread) {
					LockSupport.unpark(thread);
				}
				return;
			}
		}

		FallbackEventLoop.INSTANCE.enqueue(task);
	}

	public final boolean isEmpty() {
		if (this._delayed == null) {
			Object queue = this._queue;
			if (queue != null) {
				if (queue instanceof TaskList) {
					return ((TaskList) queue).isEmpty();
				}
				if (queue != DialogFactory.CLOSED) {
					return false;
				}
			}

			return true;
		} else {
			DebugLog.reportError();
			return false;
		}
	}

	/**
	 * Returns 0 after running a task or while tasks remain, and Long.MAX_VALUE when the queue is
	 * empty or CLOSED, so the caller can wait indefinitely.
	 */
	public final long nextDelay() {
		Runnable task;
		Object queue;
		MenuItemHolder closed = DialogFactory.CLOSED;
		if (this._delayed == null) {
			poll:
			while (true) {
				queue = this._queue;
				task = null;
				if (queue == null) {
					break;
				}
				if (queue instanceof TaskList) {
					TaskList list = ((TaskList) queue);
					// REMOVED means this list has nothing more to hand out. _queue is advanced to
					// list.next() and polling repeats.
					Object item = list.pollItem();
					if (item != TaskList.REMOVED) {
						task = (Runnable) item;
						break;
					}
					TaskList next = list.next();
					do {
						if (UnsafeAccess.UNSAFE.compareAndSwapObject(this, queueOffset, queue, next)) {
							break;
						}
					} while (UnsafeAccess.UNSAFE.getObjectVolatile(this, queueOffset) == queue);

				} else {
					if (queue == closed) {
						task = null;
						break;
					}
					// A single task is claimed by swapping _queue to null, so only the thread
					// whose CAS wins runs it.
					do {
						if (UnsafeAccess.UNSAFE.compareAndSwapObject(this, queueOffset, queue, null)) {
							task = (Runnable) queue;
							break poll;
						}
					} while (UnsafeAccess.UNSAFE.getObjectVolatile(this, queueOffset) == queue);
				}
			}

			if (task != null) {
				task.run();
				return 0L;
			} else {
				// Nothing was taken, so the queue is read again to decide between running again at
				// once and waiting.
				queue = this._queue;
				if (queue != null) {
					if (!(queue instanceof TaskList)) {
						return queue == closed ? Long.MAX_VALUE : 0L;
					}

					if (!((TaskList) queue).isEmpty()) {
						return 0L;
					}
				}

				if (this._delayed != null) {
					DebugLog.reportError();
					return 0L;
				} else {
					return Long.MAX_VALUE;
				}
			}
		} else {
			DebugLog.reportError();
			return 0L;
		}
	}

	/**
	 * Plain writes with no CAS: both fields are reset regardless of concurrent enqueues.
	 */
	public final void clear() {
		this._queue = null;
		this._delayed = null;
	}

	public abstract Thread getThread();

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T)thrown;
    }
}
