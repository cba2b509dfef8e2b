/*
 * Keeps a voice-note seek bar and its playback in step. While the user drags, only the position
 * label follows the thumb, and the player state is marked as seeking. On release the mark is
 * cleared. A seek request goes to the playback service if it reports this reminder's note as
 * current, and the shown progress is then refreshed.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import galrotix.quickreminder.VoiceNotePlaybackService;

public final class VoiceNoteSeekListener implements SeekBar.OnSeekBarChangeListener
{
    public final AppCompatActivity activity;
    public final VoicePlayerState playerState;

    public VoiceNoteSeekListener(VoicePlayerState playerState, AppCompatActivity activity) {
        this.activity = activity;
        this.playerState = playerState;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the label here; progress set from code leaves the label alone.
        if (fromUser) {
            this.playerState.positionText.setText(VoiceNoteCompat.formatDuration(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        this.playerState.seeking = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        playerState.seeking = false;
        String reminderId = playerState.reminderId;
        String voiceNotePath = playerState.voiceNotePath;
        int progress = seekBar.getProgress();
        // A seek is sent only when the service is playing this note, so dragging another note's
        // bar does not move playback.
        if (VoiceNotePlaybackService.isCurrentVoiceNote(reminderId, voiceNotePath)) {
            try {
                // The position is clamped at zero before sending.
                activity.startService(new Intent(activity, VoiceNotePlaybackService.class).setAction("galrotix.quickreminder.action.SEEK_VOICE_NOTE").putExtra("voiceNoteReminderId", reminderId).putExtra("voiceNotePath", voiceNotePath).putExtra("voiceNotePosition", Math.max(0, progress)));
            }
            catch (RuntimeException runtimeException) {
                // A failed service start is only logged, and the progress refresh below still
                // runs.
                Log.w("QRVoicePlayback", "Unable to seek voice note playback", runtimeException);
            }
        }
        // Runs whether or not a seek was sent, after the seeking mark has been cleared.
        playerState.refreshProgress();
    }
}
