/*
 * Forwards each media-session transport command to the matching method of the voice note playback
 * service, keeping no state beyond that service.
 */
package unnamed;

import android.media.session.MediaSession;

import galrotix.quickreminder.VoiceNotePlaybackService;

/** Headset and lock-screen controls of the voice note player. */
public final class MediaSessionCallback extends MediaSession.Callback {
    public final VoiceNotePlaybackService service;

    public MediaSessionCallback(VoiceNotePlaybackService service) {
        this.service = service;
    }

    @Override
    public final void onPlay() {
        this.service.startPlayback();
    }

    @Override
    public final void onPause() {
        this.service.pausePlayback();
    }

    @Override
    public final void onStop() {
        this.service.stopPlayback();
    }

    @Override
    public final void onSeekTo(long pos) {
        // The session gives the position in milliseconds as a long; it is narrowed to int for the
        // service.
        this.service.seekToPosition((int) pos);
    }
}
