package unnamed;

import android.widget.Toast;

import galrotix.quickreminder.R;
import galrotix.quickreminder.VoiceNotePlaybackService;
import galrotix.quickreminder.VoiceNoteRecordingService;

/** Runnable whose mode selects the action: 4 tells that a voice note cannot be played, 5 ends a recording at its time limit. */
public final class AnimationEndAction implements Runnable {
    public final Object host;
    public final byte mode;

    public AnimationEndAction(Object host, byte mode) {
        this.host = host;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 4:
                Toast.makeText((VoiceNotePlaybackService) this.host, R.string.voice_note_audio_unavailable,
                        Toast.LENGTH_SHORT).show();
                return;
            case 5: {
                // The same as the STOP action: save the note, then stop the service.
                VoiceNoteRecordingService service = (VoiceNoteRecordingService) this.host;
                service.finishRecording(true, true);
                service.stopSelf();
                return;
            }
            default:
                return;
        }
    }
}
