/*
 * Ends the playback episode in the shared playback service by calling stopPlayback when the media
 * player reports that it reached the end of the note.
 */
package unnamed;

import android.media.MediaPlayer;

import galrotix.quickreminder.VoiceNotePlaybackService;

/** The end of the note ends the playback episode. */
public final class VoiceNoteCompletionListener implements MediaPlayer.OnCompletionListener {
    public final VoiceNotePlaybackService service;

    public VoiceNoteCompletionListener(VoiceNotePlaybackService service) {
        this.service = service;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        this.service.stopPlayback();
    }
}
