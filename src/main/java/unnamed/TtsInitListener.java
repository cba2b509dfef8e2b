package unnamed;

import android.speech.tts.TextToSpeech;

import java.util.concurrent.CountDownLatch;

/** Releases the latch once the speech engine has finished initialising, successfully or not. */
public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final CountDownLatch latch;

    public TtsInitListener(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public final void onInit(int status) {
        latch.countDown();
    }
}
