package unnamed;

import android.media.MediaPlayer;

import galrotix.quickreminder.VoiceNotePlaybackService;

/** Starts playback once the player is prepared, unless another note took its place meanwhile. */
public final class VoiceNotePreparedListener implements MediaPlayer.OnPreparedListener {
    public final VoiceNotePlaybackService service;
    public final String reminderId;
    public final String path;

    public VoiceNotePreparedListener(VoiceNotePlaybackService service, String reminderId, String path) {
        this.service = service;
        this.reminderId = reminderId;
        this.path = path;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        if (service.mediaPlayer != mp || !VoiceNotePlaybackService.isCurrentVoiceNote(this.reminderId, this.path)) return;
        service.prepared = true;
        VoiceNotePlaybackService.preparing = false;
        if (mp.getDuration() > 0) VoiceNotePlaybackService.duration = mp.getDuration();
        VoiceNotePlaybackService.position = 0;
        service.updateMetadata();
        service.startPlayback();
        // Without audio focus playback does not start; the notification still leaves "preparing".
        if (!VoiceNotePlaybackService.playing) {
            service.updatePlaybackState();
            service.updateNotification();
        }
    }
}
