package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.speech.SpeechRecognizer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The voice note transcriber: the note is decoded to
 * PCM on a worker thread and fed through a pipe to a SpeechRecognizer (API 33+ audio source).
 * The outcome goes to the callback once, on the main thread.
 */
public final class PermissionChecker {
    public final Context context;
    public final boolean allowOnline;
    public final TranscriptionCallback callback;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Write end of the pipe; the decode task takes it. */
    public volatile ParcelFileDescriptor descriptor;
    /** Read end of the pipe, handed to the recogniser. */
    public ParcelFileDescriptor source;
    public SpeechRecognizer recognizer;
    public volatile boolean cancelled;

    public PermissionChecker(Context context, boolean allowOnline, TranscriptionCallback callback) {
        this.context = context;
        this.allowOnline = allowOnline;
        this.callback = callback;
    }

    /** Recognition from an audio source needs API 33, RECORD_AUDIO and a recogniser (on-device unless online use is allowed). */
    public static boolean canTranscribe(Context context, boolean allowOnline) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && context.checkPermission(Manifest.permission.RECORD_AUDIO, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED
                && (SpeechRecognizer.isOnDeviceRecognitionAvailable(context)
                || allowOnline && SpeechRecognizer.isRecognitionAvailable(context));
    }

    public static int findAudioTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) return i;
        }
        return -1;
    }

    /** Main thread. unsupported: no recogniser (state 5); otherwise the audio or recognition failed (state 4). */
    public final void fail(boolean unsupported) {
        if (cancelled) return;
        callback.onFailure(unsupported);
    }

    /** Main thread. An empty transcript counts as a failed recognition. */
    public final void finish(String text) {
        if (cancelled) return;
        if (text == null || text.trim().length() == 0) {
            callback.onFailure(false);
        } else {
            callback.onSuccess(text);
        }
    }

    /** Worker thread: decodes the selected track and writes 16-bit PCM to the stream until end of stream or cancel. */
    public final void decodeToStream(MediaExtractor extractor, MediaCodec codec, FileOutputStream stream) throws IOException {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        byte[] chunk = new byte[0];
        while (!cancelled) {
            if (!inputDone) {
                int in = codec.dequeueInputBuffer(10000);
                if (in >= 0) {
                    ByteBuffer buffer = codec.getInputBuffer(in);
                    int size = extractor.readSampleData(buffer, 0);
                    if (size < 0) {
                        codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int out = codec.dequeueOutputBuffer(info, 10000);
            if (out >= 0) {
                ByteBuffer buffer = codec.getOutputBuffer(out);
                if (buffer != null && info.size > 0) {
                    if (chunk.length < info.size) chunk = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(chunk, 0, info.size);
                    stream.write(chunk, 0, info.size);
                }
                codec.releaseOutputBuffer(out, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }
    }

    /** Main thread: ends the work; later results are ignored. */
    public final void release() {
        cancelled = true;
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }
        closeQuietly(descriptor);
        descriptor = null;
        closeQuietly(source);
        source = null;
        executor.shutdownNow();
    }

    public static void closeQuietly(ParcelFileDescriptor pfd) {
        if (pfd == null) return;
        try {
            pfd.close();
        } catch (IOException ignored) {
        }
    }
}
