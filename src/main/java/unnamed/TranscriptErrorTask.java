package unnamed;

/** Main thread. Mode 1: the note could not be read or decoded, so the transcription failed. */
public final class TranscriptErrorTask implements Runnable {
    public final PermissionChecker transcriber;
    public final byte mode;

    public TranscriptErrorTask(PermissionChecker transcriber, byte mode) {
        this.transcriber = transcriber;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (this.mode == 1) this.transcriber.fail(false);
    }
}
