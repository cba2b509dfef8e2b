/*
 * Connects audio focus changes to the voice note playback service.
 */
package unnamed;

import android.media.AudioManager;

import galrotix.quickreminder.VoiceNotePlaybackService;

/** Any loss of audio focus pauses the voice note. */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final VoiceNotePlaybackService service;

    public AudioFocusListener(VoiceNotePlaybackService service) {
        this.service = service;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // The loss codes are negative and gains are positive, so regaining focus never resumes
        // playback.
        if (focusChange < 0) {
            this.service.pausePlayback();
        }
    }
}
