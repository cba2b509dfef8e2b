/*
 * Promotes the voice-note playback service to a foreground service, passing the media-playback
 * type with its id and notification.
 */
package unnamed;

import android.app.Notification;
import android.content.pm.ServiceInfo;

import galrotix.quickreminder.VoiceNotePlaybackService;

/** API 29+ typed foreground start of the playback service. */
public final class ForegroundCompat {
    public static void startForeground(VoiceNotePlaybackService service, int id, Notification notification) {
        service.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }
}
