package unnamed;

import android.media.MediaRecorder;
import android.util.Log;

import galrotix.quickreminder.VoiceNoteRecordingService;

/** A recorder error is handled like STOP: keep what was recorded, then stop the service. */
public final class RecorderErrorListener implements MediaRecorder.OnErrorListener {
    public final VoiceNoteRecordingService service;

    public RecorderErrorListener(VoiceNoteRecordingService service) {
        this.service = service;
    }

    @Override
    public final void onError(MediaRecorder mr, int what, int extra) {
        Log.w("QRVoiceRecorder", "Voice note recorder error: " + what + "/" + extra);
        this.service.finishRecording(true, true);
        this.service.stopSelf();
    }
}
