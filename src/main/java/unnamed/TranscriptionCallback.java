package unnamed;

import android.content.SharedPreferences;

import galrotix.quickreminder.VoiceNoteTranscriptionService;

/** Stores the outcome of a transcription with the note and ends the service's work. */
public final class TranscriptionCallback {
    public final VoiceNoteTranscriptionService service;
    public final SharedPreferences prefs;
    public final String path;
    public final String reminderId;

    public TranscriptionCallback(VoiceNoteTranscriptionService service, SharedPreferences prefs, String path, String reminderId) {
        this.service = service;
        this.prefs = prefs;
        this.path = path;
        this.reminderId = reminderId;
    }

    public final void onSuccess(String text) {
        // A finished service (cancelled or timed out) has already stored its state.
        if (!service.finished) VoiceNoteCompat.updateTranscriptions(prefs, path, text, 3);
        service.finishTranscription(reminderId, path);
    }

    public final void onFailure(boolean unsupported) {
        if (!service.finished) VoiceNoteCompat.updateTranscriptions(prefs, path, null, unsupported ? 5 : 4);
        service.finishTranscription(reminderId, path);
    }
}
