package unnamed;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/** Listener of the transcription recogniser (host of the decode DispatchTask): joins the recognised segments. */
public final class TranscriptDecodeTask implements RecognitionListener {
    public final PermissionChecker transcriber;
    public final StringBuilder text = new StringBuilder();

    public TranscriptDecodeTask(PermissionChecker transcriber) {
        this.transcriber = transcriber;
    }

    public final void append(Bundle results) {
        ArrayList<String> list = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (list == null || list.isEmpty() || list.get(0) == null || list.get(0).trim().length() == 0) return;
        if (text.length() > 0) text.append(' ');
        text.append(list.get(0).trim());
    }

    @Override
    public final void onResults(Bundle results) {
        append(results);
        transcriber.finish(text.toString());
    }

    @Override
    public final void onSegmentResults(Bundle segmentResults) {
        append(segmentResults);
    }

    @Override
    public final void onEndOfSegmentedSession() {
        transcriber.finish(text.toString());
    }

    @Override
    public final void onError(int error) {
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
