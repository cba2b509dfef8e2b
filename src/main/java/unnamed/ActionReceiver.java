/*
 * A broadcast receiver bound to a playback service; it acts only when built with mode 2.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import galrotix.quickreminder.VoiceNotePlaybackService;

/** Mode 2: headphones unplugged (AUDIO_BECOMING_NOISY) pause the voice note. */
public final class ActionReceiver extends BroadcastReceiver {
    public final VoiceNotePlaybackService service;
    public final byte mode;

    public ActionReceiver(VoiceNotePlaybackService service, byte mode) {
        this.service = service;
        this.mode = mode;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The intent's action is not checked, so in mode 2 any delivered broadcast pauses
        // playback.
        if (this.mode == 2) {
            this.service.pausePlayback();
        }
    }
}
