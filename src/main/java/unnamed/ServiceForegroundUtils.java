/*
 * Takes the recording or transcription service out of the foreground; STOP_FOREGROUND_REMOVE also
 * removes its notification.
 */
package unnamed;

import android.app.Service;

import galrotix.quickreminder.VoiceNoteRecordingService;
import galrotix.quickreminder.VoiceNoteTranscriptionService;

public abstract class ServiceForegroundUtils {
    public static void stopTranscriptionForeground(final VoiceNoteTranscriptionService service) {
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }

    public static void stopRecordingForeground(final VoiceNoteRecordingService service) {
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }
}
