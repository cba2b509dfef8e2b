package unnamed;

/** A thread that runs at background priority */
public final class PriorityThread extends Thread {
    @Override
    public final void run() {
        // Priority is set inside run, so it applies to the new thread, not the thread that created
        // it.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        super.run();
    }

    /**
     * Constructs a priority thread
     * @param runnable Runnable
     * @param name Name
     */
    public PriorityThread(Runnable runnable, String name) { super(runnable, name); }
}
