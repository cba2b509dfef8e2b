/*
 * Promotes the recording and transcription services to the foreground, each under its own fixed
 * notification id and a declared service type.
 */
package unnamed;

import android.app.Notification;
import android.content.pm.ServiceInfo;
import android.os.Build;

import galrotix.quickreminder.VoiceNoteRecordingService;
import galrotix.quickreminder.VoiceNoteTranscriptionService;

/** Typed foreground starts of the recording (API 29+, id -2417) and transcription (API 34+, id -2419) services. */
public final class ForegroundTypeCompat {
    public static void startRecordingForeground(VoiceNoteRecordingService service, Notification notification) {
        // From API 30 the microphone type is named; below that, the types declared in the manifest
        // are used.
        service.startForeground(-2417, notification, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                : ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
    }

    public static void startTranscriptionForeground(VoiceNoteTranscriptionService service, Notification notification) {
        service.startForeground(-2419, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
    }
}
