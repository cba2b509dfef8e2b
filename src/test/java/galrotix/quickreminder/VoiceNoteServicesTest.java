/*
 * Drives the three voice-note services through their start intents under Robolectric and checks
 * what each leaves in the QuickReminderSettings preferences, in broadcasts, notifications and
 * started services. Each recording is started and then stopped or cancelled on its own
 * ServiceController by replaying intents with rising start ids. Playback is toggled, paused from
 * its own notification action, sought and stopped the same way. Transcription is started and then
 * moved forward by waiting on its worker executor and idling the main looper. Robolectric shadows
 * stand in for the media hardware, so the tests write the recorded file themselves and register
 * durations and tracks for the paths they use.
 */
package galrotix.quickreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.util.DataSource;

/** Voice notes: recording, playback and transcription, driven through the services' intents. */
@RunWith(RobolectricTestRunner.class)
public class VoiceNoteServicesTest {
    /**
     * Prefix shared by every service action and by the state-change broadcast, so
     * "STOP_VOICE_NOTE" becomes the full action string the services compare against.
     */
    private static final String A = "galrotix.quickreminder.action.";

    private Application app;
    private SharedPreferences prefs;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Same preferences file the services write to; mode 0 is MODE_PRIVATE, so reads here see
        // their commits.
        prefs = app.getSharedPreferences("QuickReminderSettings", 0);
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // Without this grant the recording service would have no microphone permission when the
        // first test starts it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // On by default so transcription reaches the recogniser; the failure test turns it off to
        // get the unavailable state.
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);
        // The services keep their state in statics, which outlive one test.
        VoiceNotePlaybackService.resetPlaybackState();
        VoiceNoteRecordingService.recording = false;
        VoiceNoteRecordingService.activeReminderId = null;
        VoiceNoteTranscriptionService.transcribing = false;
    }

    /**
     * Writes a four-byte placeholder under filesDir/voice_notes and returns it; the bytes are
     * never decoded, since shadows supply duration and tracks by path, and mkdirs simply returns
     * false once the folder exists.
     */
    private File legacyNote(String name) throws Exception {
        File dir = new File(app.getFilesDir(), "voice_notes");
        dir.mkdirs();
        File note = new File(dir, name);
        Files.write(note.toPath(), new byte[] {1, 2, 3, 4});
        return note;
    }

    /**
     * Walks the broadcasts newest first, so it returns the latest voice-note state change, or null
     * when none was sent.
     */
    private Intent lastStateBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ((A + "VOICE_NOTE_STATE_CHANGED").equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }

    @Test
    public void recordingIsSavedAsPendingNoteOnStopAndDroppedOnCancel() throws Exception {
        Intent start = new Intent(app, VoiceNoteRecordingService.class)
                .setAction(A + "START_VOICE_NOTE").putExtra("voiceNoteReminderId", "7");
        ServiceController<VoiceNoteRecordingService> rec =
                Robolectric.buildService(VoiceNoteRecordingService.class, start).create().startCommand(0, 1);
        VoiceNoteRecordingService service = rec.get();
        assertTrue(VoiceNoteRecordingService.isRecordingFor("7"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(service.recorder).getState());
        // The recording service posts its notification under id -2417.
        assertEquals("Recording voice note",
                notifications.getNotification(-2417).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // MediaRecorder writes no file under Robolectric: the test writes the recording.
        File recorded = new File(shadowOf(service.recorder).getOutputPath());
        Files.write(recorded.toPath(), new byte[] {1, 2, 3, 4});
        // Duration is keyed by absolute path, so the service reads 3000 ms for this exact file
        // when it stops.
        ShadowMediaMetadataRetriever.addMetadata(recorded.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");

        // Reuses the running service with a copy of the start intent, only the action changed, as
        // start id 2.
        rec.withIntent(new Intent(start).setAction(A + "STOP_VOICE_NOTE")).startCommand(0, 2);
        String saved = prefs.getString("pendingVoiceNotePath_7", null);
        assertTrue(saved, saved.startsWith("content://media/"));
        assertEquals(3000L, prefs.getLong("pendingVoiceNoteDuration_7", 0));
        // Pending-note keys put the reminder id after an underscore, unlike the id-first keys the
        // other tests seed.
        assertEquals(1, prefs.getInt("pendingVoiceNoteTranscriptionState_7", -1));
        assertFalse(recorded.exists());
        assertFalse(VoiceNoteRecordingService.isActive());
        Intent state = lastStateBroadcast();
        assertEquals("7", state.getStringExtra("voiceNoteReminderId"));
        assertEquals(saved, state.getStringExtra("voiceNoteSavedPath"));
        assertEquals(3000L, state.getLongExtra("voiceNoteDuration", 0));
        // Auto-transcription (on by default) hands the saved note to the transcription service.
        Intent transcribe = shadowOf(app).getNextStartedService();
        assertEquals(A + "TRANSCRIBE_VOICE_NOTE", transcribe.getAction());
        assertEquals(saved, transcribe.getStringExtra("voiceNotePath"));
        assertTrue(shadowOf(service).isStoppedBySelf());

        Intent start8 = new Intent(start).putExtra("voiceNoteReminderId", "8");
        ServiceController<VoiceNoteRecordingService> rec8 =
                Robolectric.buildService(VoiceNoteRecordingService.class, start8).create().startCommand(0, 1);
        File recorded8 = new File(shadowOf(rec8.get().recorder).getOutputPath());
        Files.write(recorded8.toPath(), new byte[] {1, 2, 3, 4});
        // Cancel goes through the same running service; the file it wrote is deleted and no
        // pending path is stored for id 8.
        rec8.withIntent(new Intent(start8).setAction(A + "CANCEL_VOICE_NOTE")).startCommand(0, 2);
        assertFalse(recorded8.exists());
        assertNull(prefs.getString("pendingVoiceNotePath_8", null));
        assertFalse(VoiceNoteRecordingService.isActive());
        assertEquals("8", lastStateBroadcast().getStringExtra("voiceNoteReminderId"));
        // The state broadcast is still sent on cancel, carrying the id but no saved path.
        assertNull(lastStateBroadcast().getStringExtra("voiceNoteSavedPath"));
    }

    @Test
    public void playbackPlaysPausesFromNotificationSeeksAndStops() throws Exception {
        File note = legacyNote("note5.m4a");
        // Id-first keys: a plain file path and a 6000 ms duration for reminder 5.
        prefs.edit().putString("5voiceNotePath", note.getAbsolutePath()).putLong("5voiceNoteDuration", 6000).commit();
        // MediaInfo(6000, 0) gives the shadow player a 6000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(6000, 0));
        Intent toggle = new Intent(app, VoiceNotePlaybackService.class)
                .setAction(A + "TOGGLE_VOICE_NOTE").putExtra("voiceNoteReminderId", "5");
        ServiceController<VoiceNotePlaybackService> play =
                Robolectric.buildService(VoiceNotePlaybackService.class, toggle).create().startCommand(0, 1);
        VoiceNotePlaybackService service = play.get();
        // Runs the callbacks the service posted to the main looper, so preparation and start have
        // happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VoiceNotePlaybackService.playing);
        assertTrue(service.mediaPlayer.isPlaying());
        // The playback notification uses the reminder id, 5, as its notification id.
        Notification shown = notifications.getNotification(5);
        assertEquals(Notification.CATEGORY_TRANSPORT, shown.category);
        assertEquals("Playing", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notification's play/pause action pauses.
        play.withIntent(shadowOf(shown.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        assertFalse(VoiceNotePlaybackService.playing);
        assertEquals("Paused",
                notifications.getNotification(5).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Seek carries the path and a target of 2500 ms; both the static position and the player
        // follow it.
        play.withIntent(new Intent(toggle).setAction(A + "SEEK_VOICE_NOTE")
                .putExtra("voiceNotePath", note.getAbsolutePath()).putExtra("voiceNotePosition", 2500))
                .startCommand(0, 3);
        assertEquals(2500, VoiceNotePlaybackService.position);
        assertEquals(2500, service.mediaPlayer.getCurrentPosition());

        play.withIntent(new Intent(toggle).setAction(A + "STOP_VOICE_NOTE_PLAYBACK")).startCommand(0, 4);
        assertNull(VoiceNotePlaybackService.currentReminderId);
        // Stopping removes notification 5 and clears the static reminder id.
        assertNull(notifications.getNotification(5));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Starts the transcription service for one reminder and path and returns its controller after
     * the first start command.
     */
    private ServiceController<VoiceNoteTranscriptionService> transcribe(String id, File note) {
        Intent intent = new Intent(app, VoiceNoteTranscriptionService.class)
                .setAction(A + "TRANSCRIBE_VOICE_NOTE").putExtra("voiceNoteReminderId", id)
                .putExtra("voiceNotePath", note.getAbsolutePath());
        return Robolectric.buildService(VoiceNoteTranscriptionService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void transcriptionStoresRecognisedTextWithTheNote() throws Exception {
        File note = legacyNote("note9.m4a");
        prefs.edit().putString("9voiceNotePath", note.getAbsolutePath()).commit();
        // One AAC track, 16000 Hz, mono, 4096 zero bytes; the 16000 reappears as the sampling rate
        // the recogniser is given.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(note.getAbsolutePath()),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 16000, 1), new byte[4096]);
        VoiceNoteTranscriptionService service = transcribe("9", note).get();
        // State 2 is stored at once, before the worker inspects the note.
        assertEquals(2, prefs.getInt("9voiceNoteTranscriptionState", 0));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The note is inspected on the worker; recognition then starts on the main thread.
        service.transcriber.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Intent request = shadowOf(recognizer).getLastRecognizerIntent();
        // The audio reaches the recogniser as a file descriptor extra rather than from the
        // microphone.
        assertNotNull(request.getParcelableExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE));
        assertEquals(16000, request.getIntExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_SAMPLING_RATE, 0));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("buy milk")));
        // Delivers "buy milk" as the only hypothesis; idling afterwards lets the service store it
        // and finish.
        shadowOf(recognizer).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("buy milk", prefs.getString("9voiceNoteTranscript", null));
        assertEquals(3, prefs.getInt("9voiceNoteTranscriptionState", 0));
        assertFalse(VoiceNoteTranscriptionService.transcribing);
        assertEquals("9", lastStateBroadcast().getStringExtra("voiceNoteReminderId"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void transcriptionFailuresAreStoredAsUnavailableOrFailed() throws Exception {
        // No on-device recogniser (and online use not allowed): state 5.
        File note = legacyNote("note10.m4a");
        prefs.edit().putString("10voiceNotePath", note.getAbsolutePath()).commit();
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(false);
        // With no on-device recogniser the state is stored during the start command itself, so no
        // wait on the worker is needed.
        transcribe("10", note);
        assertEquals(5, prefs.getInt("10voiceNoteTranscriptionState", 0));
        assertFalse(VoiceNoteTranscriptionService.transcribing);

        // A note without an audio track fails on the worker: state 4.
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);
        File silent = legacyNote("note11.m4a");
        prefs.edit().putString("11voiceNotePath", silent.getAbsolutePath()).commit();
        // A video track alone leaves the note with no audio track for the worker to find.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(silent.getAbsolutePath()),
                MediaFormat.createVideoFormat("video/avc", 16, 16), new byte[16]);
        VoiceNoteTranscriptionService service = transcribe("11", silent).get();
        service.transcriber.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, prefs.getInt("11voiceNoteTranscriptionState", 0));
        assertFalse(VoiceNoteTranscriptionService.transcribing);
    }
}
