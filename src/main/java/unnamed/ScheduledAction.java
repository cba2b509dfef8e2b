/*
 * While a voice note plays, reads the player position into the service's shared static position,
 * refreshes the playback state and notification, then posts itself again one second later.
 */
package unnamed;

import galrotix.quickreminder.VoiceNotePlaybackService;

/** Mode 17: refreshes the playback position every second while a voice note plays. */
public final class ScheduledAction implements Runnable {
    public final VoiceNotePlaybackService service;
    public final byte mode;

    public ScheduledAction(VoiceNotePlaybackService service, byte mode) {
        this.service = service;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Once the player is gone, unprepared or no longer playing, the run returns without
        // reposting, which ends the loop.
        if (service.mediaPlayer == null || !service.prepared || !VoiceNotePlaybackService.playing) return;
        try {
            // Negative positions clamp to 0, and a failing getCurrentPosition keeps the last
            // position.
            VoiceNotePlaybackService.position = Math.max(0, service.mediaPlayer.getCurrentPosition());
        } catch (RuntimeException ignored) {
        }
        service.updatePlaybackState();
        service.refreshNotification();
        service.handler.postDelayed(this, 1000L);
    }
}
