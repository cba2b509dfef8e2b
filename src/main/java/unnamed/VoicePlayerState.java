/*
 * Keeps one voice note's in-app player controls in step with the static state of the playback
 * service. The play button sends a toggle intent to the foreground service and then polls. run
 * re-enters refreshProgress, which redraws the icon, the seek bar and the time text.
 * refreshProgress reposts itself every 500 ms, but only while this note is the current one and is
 * playing or preparing. The constructor wires a seek listener and a close listener to this object,
 * and release drops any poll still queued on the main-thread handler.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import galrotix.quickreminder.R;
import galrotix.quickreminder.VoiceNotePlaybackService;

/**
 * The in-app player of one voice note (views voiceNotePlayPause, voiceNoteSeek, voiceNotePosition,
 * voiceNoteClose inside the player view). Playback runs in VoiceNotePlaybackService; this shows
 * its state, polling it while the note plays.
 */
public final class VoicePlayerState implements View.OnClickListener, Runnable {
    public final AppCompatActivity activity;
    public final String reminderId;
    public final String voiceNotePath;
    public final long durationMs;
    public final ImageView playButton;
    public final SeekBar seekBar;
    public final TextView positionText;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * While true, refreshProgress leaves the bar's progress and the time text alone, so a poll
     * does not pull the thumb away from under a drag in progress.
     */
    public boolean seeking;
    public Runnable closeCallback;

    public VoicePlayerState(AppCompatActivity activity, View player, String reminderId, String voiceNotePath, long durationMs) {
        this.activity = activity;
        this.reminderId = reminderId;
        this.voiceNotePath = voiceNotePath;
        this.durationMs = durationMs;
        this.playButton = player.findViewById(R.id.voiceNotePlayPause);
        this.seekBar = player.findViewById(R.id.voiceNoteSeek);
        this.positionText = player.findViewById(R.id.voiceNotePosition);
        this.playButton.setOnClickListener(this);
        this.seekBar.setOnSeekBarChangeListener(new VoiceNoteSeekListener(this, activity));
        player.findViewById(R.id.voiceNoteClose).setOnClickListener(new ReminderActionListener(this, activity, (byte) 5));
        // Draws the state at once; if this note is already playing or preparing, this also starts
        // the polling loop.
        refreshProgress();
    }

    /** Play/pause: the service toggles this note. */
    @Override
    public final void onClick(View view) {
        try {
            // The intent names the reminder id, the path and the known duration, so the service
            // can start this note or pause it if it is the current one.
            ContextCompat.startForegroundService(this.activity, new Intent(this.activity, VoiceNotePlaybackService.class)
                    .setAction("galrotix.quickreminder.action.TOGGLE_VOICE_NOTE")
                    .putExtra("voiceNoteReminderId", this.reminderId)
                    .putExtra("voiceNotePath", this.voiceNotePath)
                    .putExtra("voiceNoteDuration", this.durationMs));
        } catch (RuntimeException e) {
            Log.w("QRVoicePlayback", "Unable to toggle voice note playback", e);
        }
        // The service answers asynchronously: look again shortly.
        this.handler.removeCallbacks(this);
        // The 300 ms delay gives the service time to change state before the first look; removing
        // first keeps at most one poll queued.
        this.handler.postDelayed(this, 300L);
    }

    @Override
    public final void run() {
        refreshProgress();
    }

    public final void refreshProgress() {
        boolean current = VoiceNotePlaybackService.isCurrentVoiceNote(this.reminderId, this.voiceNotePath);
        // Only this note counts: when the service holds another note, the button shows play and
        // the position reads zero.
        boolean active = current && (VoiceNotePlaybackService.playing || VoiceNotePlaybackService.preparing);
        this.playButton.setImageResource(active ? R.drawable.ic_pause_black_24dp : R.drawable.ic_play_arrow_black_24dp);
        // Falls back to the duration given at construction when the service has no length yet or
        // holds another note; e.g. a service duration of 0 with durationMs 3000 gives a bar max of
        // 3000.
        int duration = current && VoiceNotePlaybackService.duration > 0 ? VoiceNotePlaybackService.duration : (int) this.durationMs;
        int position = current ? VoiceNotePlaybackService.position : 0;
        // The max is at least 1, so a zero or unknown duration never leaves the bar with a max of
        // 0.
        this.seekBar.setMax(Math.max(1, duration));
        if (!this.seeking) {
            this.seekBar.setProgress(position);
            this.positionText.setText(VoiceNoteCompat.formatDuration(position));
        }
        // Clearing first keeps a single loop even when refreshProgress runs from several places;
        // once the note is no longer active, nothing is reposted and the loop ends.
        this.handler.removeCallbacks(this);
        if (active) this.handler.postDelayed(this, 500L);
    }

    public final void release() {
        // Only cancels the pending poll; playback in the service is not touched.
        this.handler.removeCallbacks(this);
    }
}
