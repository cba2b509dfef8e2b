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
        VoiceNotePlaybackService s = this.service;
        if (s.mediaPlayer == null || !s.prepared || !VoiceNotePlaybackService.playing) return;
        try {
            VoiceNotePlaybackService.position = Math.max(0, s.mediaPlayer.getCurrentPosition());
        } catch (RuntimeException ignored) {
        }
        s.updatePlaybackState();
        s.refreshNotification();
        s.handler.postDelayed(this, 1000L);
    }
}
