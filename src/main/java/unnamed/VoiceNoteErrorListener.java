/*
 * Logs a media player failure with its what/extra codes and ends playback in the shared service.
 */
package unnamed;

import android.media.MediaPlayer;
import android.util.Log;

import galrotix.quickreminder.VoiceNotePlaybackService;

/** A player error ends the playback episode. */
public final class VoiceNoteErrorListener implements MediaPlayer.OnErrorListener {
    public final VoiceNotePlaybackService service;

    public VoiceNoteErrorListener(VoiceNotePlaybackService service) {
        this.service = service;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        Log.w("QRVoicePlayback", "Voice note playback failed: " + what + "/" + extra);
        this.service.stopPlayback();
        // True marks the error as handled, so MediaPlayer does not also fire the completion
        // listener.
        return true;
    }
}
