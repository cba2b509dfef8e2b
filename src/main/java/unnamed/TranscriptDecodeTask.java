/*
 * Receives the speech recogniser's callbacks for one transcription and turns them into one call on
 * the transcriber: finish with the top result, or fail. All other callbacks are ignored.
 */
package unnamed;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/** Listener of the transcription recogniser (host of the decode DispatchTask): the first alternative is the transcript. */
public final class TranscriptDecodeTask implements RecognitionListener {
    public final PermissionChecker transcriber;

    public TranscriptDecodeTask(PermissionChecker transcriber) {
        this.transcriber = transcriber;
    }

    @Override
    public final void onResults(Bundle results) {
        // A null bundle, a missing list or an empty list all lead to finish(null), so the
        // transcriber still gets exactly one call when nothing was recognised.
        ArrayList<String> list = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        transcriber.finish(list == null || list.isEmpty() ? null : list.get(0));
    }

    @Override
    public final void onError(int error) {
        // Every recogniser error code is reported the same way, as fail(false), and the code
        // itself is dropped.
        transcriber.fail(false);
    }

    @Override
    public final void onReadyForSpeech(Bundle params) {
    }

    @Override
    public final void onBeginningOfSpeech() {
    }

    @Override
    public final void onRmsChanged(float rmsdB) {
    }

    @Override
    public final void onBufferReceived(byte[] buffer) {
    }

    @Override
    public final void onEndOfSpeech() {
    }

    @Override
    public final void onPartialResults(Bundle partialResults) {
    }

    @Override
    public final void onEvent(int eventType, Bundle params) {
    }
}
