/*
 * Lets a waiting thread block on a latch until a text-to-speech utterance ends. The latch is
 * counted down on done, on either error form and on stop, but not on start.
 */
package unnamed;

import android.speech.tts.UtteranceProgressListener;

import java.util.concurrent.CountDownLatch;

/** Releases the latch when the utterance ends: done, failed or stopped. */
public final class UtteranceLatchListener extends UtteranceProgressListener {
    public final CountDownLatch latch;

    public UtteranceLatchListener(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void onStart(String utteranceId) {
    }

    @Override
    public void onDone(String utteranceId) {
        // With a latch count of one, the first ending callback releases the waiter, and later
        // countDown calls on a zero latch change nothing.
        latch.countDown();
    }

    @Override
    public void onError(String utteranceId) {
        latch.countDown();
    }

    @Override
    public void onError(String utteranceId, int errorCode) {
        latch.countDown();
    }

    @Override
    public void onStop(String utteranceId, boolean interrupted) {
        latch.countDown();
    }
}
