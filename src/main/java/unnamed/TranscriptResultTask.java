/*
 * Sets up recognition of one voice note file, online or on the device. The recogniser reads raw
 * 16-bit PCM from the read end of a pipe, and a DispatchTask on the transcriber's executor decodes
 * the file at path into that pipe. sampleRate and channelCount are passed to the recogniser as the
 * format of that decoded audio. Results come back through TranscriptDecodeTask.
 */
package unnamed;

import android.content.Intent;
import android.media.AudioFormat;
import android.os.ParcelFileDescriptor;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.io.IOException;

/** Main thread: starts the recogniser on the read end of a pipe, then the decode that fills it. */
public final class TranscriptResultTask implements Runnable {
    public final PermissionChecker transcriber;
    public final String path;
    public final int sampleRate;
    public final int channelCount;

    public TranscriptResultTask(PermissionChecker transcriber, String path, int sampleRate, int channelCount) {
        this.transcriber = transcriber;
        this.path = path;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    @Override
    public final void run() {
        // A cancelled transcription starts nothing and makes no fail call.
        if (transcriber.cancelled) return;
        try {
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            // Both pipe ends are kept on the transcriber, which holds the recogniser as well.
            transcriber.source = pipe[0];
            transcriber.descriptor = pipe[1];
            TranscriptDecodeTask listener = new TranscriptDecodeTask(transcriber);
            // With allowOnline the default recogniser is created, and without it the on-device
            // one, with an offline preference requested to match.
            SpeechRecognizer recognizer = transcriber.allowOnline
                    ? SpeechRecognizer.createSpeechRecognizer(transcriber.context)
                    : SpeechRecognizer.createOnDeviceSpeechRecognizer(transcriber.context);
            transcriber.recognizer = recognizer;
            recognizer.setRecognitionListener(listener);
            recognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, pipe[0])
                    .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_ENCODING, AudioFormat.ENCODING_PCM_16BIT)
                    .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_SAMPLING_RATE, this.sampleRate)
                    .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_CHANNEL_COUNT, this.channelCount)
                    .putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, !transcriber.allowOnline));
            // The decode is started only after the recogniser has been given the read end and
            // started listening.
            transcriber.executor.execute(new DispatchTask(listener, this.path, (byte) 7));
        } catch (IOException | RuntimeException e) {
            Log.w("QRVoiceTranscript", "Unable to start voice note recognition", e);
            transcriber.fail(false);
        }
    }
}
