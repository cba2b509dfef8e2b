/*
 * Records a voice note for one reminder at a time in a foreground service that owns a
 * MediaRecorder. Callers send start, stop or cancel intents; the static helpers build the stop and
 * cancel intents, and a cancel goes to the transcription service instead when that service is
 * already working on the same reminder. A start reserves the reminder in static volatile fields,
 * goes foreground, starts the recorder and schedules an auto-stop. Stop and destroy run
 * finishRecording, which publishes a non-empty file as the reminder's pending note and may hand it
 * to transcription, while cancel discards the file. Each outcome ends with a state broadcast
 * carrying the reminder id.
 */
package galrotix.quickreminder;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import androidx.core.app.NotificationCompat;

import unnamed.AnimationEndAction;
import unnamed.VoiceNoteCompat;
import unnamed.ServiceForegroundUtils;
import unnamed.RecorderErrorListener;
import unnamed.PermissionChecker;
import unnamed.RemoteViewsCompat;
import unnamed.ForegroundTypeCompat;

/**
 * Owns the MediaRecorder lifecycle for voice note recordings.
 */
public class VoiceNoteRecordingService extends Service {
    /**
     * Main-thread handler holding the delayed auto-stop task; finish, cancel, destroy and each new
     * start remove the task, so an old timer cannot end a later recording.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted once per successful start and removed again on stop, cancel, destroy and before each
     * new post.
     */
    public final AnimationEndAction autoStopTask = new AnimationEndAction(this, (byte) 5);
    /**
     * Set by startRecorder and cleared only by releaseRecorder; a failed startRecorder can leave
     * it assigned, which is why every failure path releases it.
     */
    public MediaRecorder recorder;
    /**
     * Target of the current session; deleted on cancel, failure or zero duration, and set to null
     * when the session ends.
     */
    public File outputFile;
    /**
     * Re-entry guard shared by finishRecording and the cancel branch: while true, a second stop or
     * cancel and any new start are ignored, and both paths reset it in a finally block.
     */
    public boolean stopRequested;

    /**
     * Static so other components can read them without binding; recording turns true only after
     * the recorder has started and is cleared on every finish, cancel or failure, and isActive()
     * also counts stopping.
     */
    public static volatile boolean recording;
    public static volatile boolean stopping;
    /**
     * Reminder owning the current session; set just before the service goes foreground so the
     * notification intents carry it, and cleared on every finish, cancel or failure.
     */
    public static volatile String activeReminderId;
    /**
     * elapsedRealtime() at start and 0 when idle; elapsedRealtime keeps counting through deep
     * sleep, so the elapsed time stays correct if the device sleeps.
     */
    public static volatile long recordingStartTime;

    /**
     * The start time is read once so the positive check and the subtraction use the same value
     * even if another thread resets it. Example: started at 10,000 ms, now 15,500 ms gives 5,500;
     * idle or a start time of 0 gives 0, and max() keeps the result from going negative.
     */
    public static long getElapsedRecordingTime() {
        final long startTime = recordingStartTime;
        return recording && startTime > 0
                ? Math.max(0, SystemClock.elapsedRealtime() - startTime)
                : 0;
    }

    public static boolean isActive() {
        return recording || stopping;
    }

    /**
     * Null ids never match, so a caller without an id always gets false.
     */
    public static boolean isRecordingFor(String reminderId) {
        return isActive() && reminderId != null && reminderId.equals(activeReminderId);
    }

    /**
     * When the transcription service is working on this reminder, only that job is cancelled and
     * the recorder is left alone; otherwise this service is asked to cancel. A RuntimeException
     * from starting either service is logged rather than thrown.
     */
    public static void cancelVoiceNote(Context context, String reminderId) {
        if (VoiceNoteTranscriptionService.matchesActive(reminderId, null)) {
            if (VoiceNoteTranscriptionService.transcribing) {
                try {
                    context.startService(new Intent(context, VoiceNoteTranscriptionService.class)
                            .setAction(VoiceNoteTranscriptionService.ACTION_CANCEL_TRANSCRIPTION)
                            .putExtra("voiceNoteReminderId", reminderId));
                } catch (RuntimeException error) {
                    Log.w("QRVoiceTranscriptSvc", "Unable to cancel voice note transcription", error);
                }
            }
            return;
        }
        Intent intent = new Intent(context, VoiceNoteRecordingService.class)
                .setAction("galrotix.quickreminder.action.CANCEL_VOICE_NOTE")
                .putExtra("voiceNoteReminderId", reminderId);
        try {
            context.startService(intent);
        } catch (RuntimeException error) {
            Log.w("QRVoiceRecorder", "Unable to cancel voice note recording", error);
        }
    }

    /**
     * Always routed to this service; onStartCommand ignores the request when a different reminder
     * is active.
     */
    public static void stopVoiceNote(Context context, String reminderId) {
        Intent intent = new Intent(context, VoiceNoteRecordingService.class)
                .setAction("galrotix.quickreminder.action.STOP_VOICE_NOTE")
                .putExtra("voiceNoteReminderId", reminderId);
        try {
            context.startService(intent);
        } catch (RuntimeException error) {
            Log.w("QRVoiceRecorder", "Unable to send voice note stop action", error);
        }
    }

    /**
     * A null reminder id is sent as an empty string; only finishRecording passes a non-zero
     * duration.
     */
    public final void broadcastStateChanged(String reminderId, String savedPath, long durationMs) {
        sendBroadcast(new Intent("galrotix.quickreminder.action.VOICE_NOTE_STATE_CHANGED")
                .setPackage(getPackageName())
                .putExtra("voiceNoteReminderId", reminderId == null ? "" : reminderId)
                .putExtra("voiceNoteSavedPath", savedPath)
                .putExtra("voiceNoteDuration", durationMs));
    }

    /**
     * Request codes 0 and 1 keep the open-screen and stop PendingIntents apart, and
     * FLAG_UPDATE_CURRENT refreshes their reminder extra with the current activeReminderId on
     * every rebuild. The chronometer appears only once recording has started.
     */
    public final Notification buildNotification(boolean recordingStarted) {
        PendingIntent openScreen = PendingIntent.getActivity(this, 0,
                new Intent(this, QuickReminder.class)
                        .setAction("galrotix.quickreminder.action.OPEN_VOICE_NOTE_RECORDING")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("voiceNoteReminderId", activeReminderId),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent stopRecording = PendingIntent.getService(this, 1,
                new Intent(this, VoiceNoteRecordingService.class)
                        .setAction("galrotix.quickreminder.action.STOP_VOICE_NOTE")
                        .putExtra("voiceNoteReminderId", activeReminderId),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "voice_note_recording");
        builder.setSmallIcon(R.drawable.ic_keyboard_voice_black_24dp);
        builder.setContentTitle(getString(recordingStarted
                ? R.string.voice_note_recording_notification_title
                : R.string.voice_note_recording_preparing));
        builder.setContentText(
                getString(R.string.voice_note_recording_notification_text));
        builder.setContentIntent(openScreen);
        builder.setCategory(Notification.CATEGORY_SERVICE);
        builder.setPriority(Notification.PRIORITY_LOW);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setNotificationSilent();
        builder.addAction(R.drawable.ic_stop_black_24dp,
                getString(R.string.stop_recording),
                stopRecording);
        if (recordingStarted && recordingStartTime > 0) {
            builder.setUsesChronometer(true);
            // Converts the elapsed-time start into wall-clock time for setWhen: 30,000 ms into a
            // recording, when is now minus 30,000, so the chronometer shows 0:30.
            builder.setWhen(
                    System.currentTimeMillis() - (SystemClock.elapsedRealtime() - recordingStartTime));
        }
        return builder.build();
    }

    /**
     * Calls follow MediaRecorder's required order: source, output format, encoder, optional rate
     * settings, output file, prepare, start. The tuned pass asks for 128 kbps at 44.1 kHz and the
     * default pass leaves both to the device. On failure the recorder stays assigned for the
     * caller to release.
     */
    public final void startRecorder(boolean tunedSettings) throws IOException {
        // On API 31+ the recorder comes from RemoteViewsCompat.createRecorder with this context
        // instead of the deprecated no-argument constructor.
        recorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? RemoteViewsCompat.createRecorder(this) : new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        if (tunedSettings) {
            recorder.setAudioEncodingBitRate(128000);
            recorder.setAudioSamplingRate(44100);
        }
        recorder.setOutputFile(outputFile.getAbsolutePath());
        recorder.setOnErrorListener(new RecorderErrorListener(this));
        recorder.prepare();
        recorder.start();
    }

    /**
     * Returns at once when no recorder is held, so repeated calls are harmless. reset and release
     * errors are caught separately, so release is still attempted and the field is always cleared.
     */
    public final void releaseRecorder() {
        final MediaRecorder currentRecorder = recorder;
        if (currentRecorder == null) {
            return;
        }
        try {
            currentRecorder.reset();
        } catch (RuntimeException ignored) {
        }
        try {
            currentRecorder.release();
        } catch (RuntimeException ignored) {
        }
        recorder = null;
    }

    /**
     * Runs at most once per session because of stopRequested. Duration starts as the elapsed time
     * and is replaced by the file's own duration when that is positive; a stop failure forces 0
     * and rethrows to the outer catch, which deletes the file. A positive duration publishes the
     * file and the returned path becomes savedPath; otherwise the file is deleted.
     */
    public final void finishRecording(boolean showToast, boolean startTranscription) {
        if (stopRequested) {
            return;
        }
        stopRequested = true;
        handler.removeCallbacks(autoStopTask);
        String savedPath = null;
        final String reminderId = activeReminderId;
        long durationMs = getElapsedRecordingTime();
        try {
            // If the recorder never reached the recording state there is nothing to save, so the
            // duration is forced to 0.
            if (recorder != null && recording) {
                try {
                    recorder.stop();
                    final long fileDurationMs = VoiceNoteCompat.getAudioDurationMs(outputFile);
                    if (fileDurationMs > 0) durationMs = fileDurationMs;
                } catch (RuntimeException error) {
                    durationMs = 0;
                    throw error;
                }

                if (durationMs > 0) {
                    savedPath = VoiceNoteCompat.publishVoiceNote(this, outputFile, reminderId);
                } else {
                    VoiceNoteCompat.deleteIncompleteFile(outputFile);
                }
            } else {
                durationMs = 0;
            }
        } catch (IOException | RuntimeException error) {
            Log.w("QRVoiceRecorder", "Unable to finalise voice note", error);
            VoiceNoteCompat.deleteIncompleteFile(outputFile);
        } finally {
            // State is reset whatever happened and before prefs, broadcast and toast, so
            // isActive() is already false when they run and a new start is accepted.
            recording = false;
            stopping = false;
            recordingStartTime = 0;
            releaseRecorder();
            outputFile = null;
            stopRequested = false;
            activeReminderId = null;
        }
        // Store the saved recording as the reminder's pending voice note.
        if (savedPath != null && reminderId != null) {
            SharedPreferences prefs = getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
            // The previous pending path is read before it is overwritten so it can be passed on
            // for cleanup afterwards; the new note starts with no transcript and transcription
            // state 1.
            String oldPending = prefs.getString("pendingVoiceNotePath_" + reminderId, null);
            prefs.edit().putString("pendingVoiceNotePath_" + reminderId, savedPath)
                    .putLong("pendingVoiceNoteDuration_" + reminderId, durationMs)
                    .remove("pendingVoiceNoteTranscript_" + reminderId)
                    .putInt("pendingVoiceNoteTranscriptionState_" + reminderId, 1)
                    .apply();
            VoiceNoteCompat.deleteUnreferencedVoiceNote(this, prefs, oldPending);
        }
        broadcastStateChanged(reminderId, savedPath, durationMs);
        // A null savedPath shows the too-short message, which also covers a save that failed.
        if (showToast) {
            Toast.makeText(this,
                    savedPath == null ? R.string.voice_note_recording_too_short
                            : R.string.voice_note_recording_saved,
                    Toast.LENGTH_LONG).show();
        }
        // Hand the saved recording to the transcription service when auto-transcription is on.
        if (savedPath != null && startTranscription) {
            SharedPreferences prefs = getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
            if (prefs.getBoolean("autoTranscribeVoiceNotes", true)) {
                final boolean allowOnline = prefs.getBoolean("allowOnlineVoiceNoteTranscription", false);
                // After a successful hand-off the foreground is dropped and the service stops at
                // once; a refused hand-off writes state 5 and disabled auto-transcription writes
                // state 0 for the saved path.
                if (PermissionChecker.canTranscribe(this, allowOnline)
                        && VoiceNoteTranscriptionService.enqueueTranscription(this, reminderId, savedPath)) {
                    removeForeground();
                    stopSelf();
                    return;
                } else {
                    VoiceNoteCompat.updateTranscriptions(prefs, savedPath, null, 5);
                }
            } else {
                VoiceNoteCompat.updateTranscriptions(prefs, savedPath, null, 0);
            }
        }
        // Stopping the service is left to the caller: the stop branch calls stopSelf, and
        // onDestroy is already ending it.
        removeForeground();
    }

    /**
     * API 24+ goes through ServiceForegroundUtils; older releases use stopForeground(true), which
     * also removes the notification.
     */
    public final void removeForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ServiceForegroundUtils.stopRecordingForeground(this);
        } else {
            stopForeground(true);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Notification channels exist only on API 26+, so older releases return early; recreating
        // the low-importance, silent channel on every create does no harm.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationChannel channel = new NotificationChannel("voice_note_recording",
                getString(R.string.voice_note_recording_channel),
                NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(getString(R.string.voice_note_recording_channel_description));
        channel.setSound(null, null);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel and stop are handled even while busy; anything else is treated as a start. Every
        // path returns START_NOT_STICKY, so the system does not restart the service with a null
        // intent after killing it.
        final String action = intent == null ? null : intent.getAction();
        final String reminderId = intent == null ? null
                : intent.getStringExtra("voiceNoteReminderId");

        if ("galrotix.quickreminder.action.CANCEL_VOICE_NOTE".equals(action)) {
            // The cancel is ignored while a different reminder is active; a null id, a matching id
            // or an idle service all go through.
            if (isActive() && reminderId != null && !reminderId.equals(activeReminderId)) {
                return START_NOT_STICKY;
            }
            // Skipped while finishRecording is running. Stop errors are ignored because the file
            // is deleted anyway.
            if (!stopRequested) {
                stopRequested = true;
                handler.removeCallbacks(autoStopTask);
                final String cancelledReminderId = activeReminderId;
                try {
                    if (recorder != null && recording) {
                        try {
                            recorder.stop();
                        } catch (RuntimeException ignored) {
                        }
                    }
                } finally {
                    recording = false;
                    stopping = false;
                    recordingStartTime = 0;
                    releaseRecorder();
                    VoiceNoteCompat.deleteIncompleteFile(outputFile);
                    outputFile = null;
                    removeForeground();
                    stopRequested = false;
                    activeReminderId = null;
                }
                // Let the screen know the recording was cancelled.
                broadcastStateChanged(cancelledReminderId, null, 0);
            }
            // stopSelf runs even when the guard skipped the teardown.
            stopSelf();
            return START_NOT_STICKY;
        }
        if ("galrotix.quickreminder.action.STOP_VOICE_NOTE".equals(action)) {
            // Runs when idle, when no id is given or when the id matches; a mismatched id leaves
            // the running recording alone.
            if (!isActive() || reminderId == null || reminderId.equals(activeReminderId)) {
                finishRecording(true, true);
                stopSelf();
            }
            return START_NOT_STICKY;
        }

        // Refuses a new start while recording, while the transcription service is busy or while a
        // finish is in progress, without stopping the service.
        if (recording || VoiceNoteTranscriptionService.transcribing || stopRequested) {
            return START_NOT_STICKY;
        }
        if (!"galrotix.quickreminder.action.START_VOICE_NOTE".equals(action)
                || reminderId == null || reminderId.length() == 0) {
            // stopSelfResult stops the service only if this is the newest start id, so a service
            // kept alive by a later command keeps running.
            stopSelfResult(startId);
            return START_NOT_STICKY;
        }
        // Microphone permission is always required; below API 29, external storage write
        // permission is required as well. A denial sends a broadcast with no path so the screen
        // can reset.
        if (checkPermission(Manifest.permission.RECORD_AUDIO, Process.myPid(), Process.myUid()) !=
                PackageManager.PERMISSION_GRANTED
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()) !=
                PackageManager.PERMISSION_GRANTED)) {
            stopping = false;
            activeReminderId = null;
            broadcastStateChanged(reminderId, null, 0);
            stopSelf();
            return START_NOT_STICKY;
        }
        // Reject low or unreadable storage (at least 4 MiB free is required) before the service
        // becomes foreground.
        boolean storageAvailable;
        try {
            // For example, 3 MiB usable fails and exactly 4,194,304 bytes passes; a
            // SecurityException counts as no space.
            storageAvailable = getCacheDir().getUsableSpace() >= 4194304L;
        } catch (SecurityException error) {
            storageAvailable = false;
        }
        if (!storageAvailable) {
            stopping = false;
            activeReminderId = null;
            broadcastStateChanged(reminderId, null, 0);
            Toast.makeText(this, R.string.voice_note_storage_unavailable, Toast.LENGTH_LONG).show();
            stopSelf();
            return START_NOT_STICKY;
        }
        // Set before buildNotification so both notification intents carry this reminder.
        activeReminderId = reminderId;
        try {
            final Notification notification = buildNotification(false);
            // API 29+ goes through ForegroundTypeCompat; older releases call startForeground with
            // id -2417, the same id later used to replace the notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ForegroundTypeCompat.startRecordingForeground(this, notification);
            } else {
                startForeground(-2417, notification);
            }
            outputFile = VoiceNoteCompat.createPendingVoiceNoteFile(this, reminderId);
            // A failed tuned start releases the recorder and deletes its file before a fresh file
            // and a default-settings attempt; a second failure falls through to the outer catch.
            try {
                startRecorder(true);
            } catch (IOException | RuntimeException tunedError) {
                // Fall back to the device's default encoder settings.
                Log.w("QRVoiceRecorder", "Preferred voice note settings unavailable; using device defaults",
                        tunedError);
                releaseRecorder();
                VoiceNoteCompat.deleteIncompleteFile(outputFile);
                outputFile = VoiceNoteCompat.createPendingVoiceNoteFile(this, reminderId);
                startRecorder(false);
            }
            // The start time and flag are set only after start() succeeded, so the elapsed time
            // counts from the real start.
            recordingStartTime = SystemClock.elapsedRealtime();
            recording = true;
            stopping = false;
            handler.removeCallbacks(autoStopTask);
            // Recordings are stopped automatically after two minutes.
            handler.postDelayed(autoStopTask, 120000L);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(
                    -2417, buildNotification(true));
            // The notify just above reuses id -2417 to replace the preparing notification with the
            // chronometer one; this broadcast, with no path, tells listeners that recording began.
            broadcastStateChanged(reminderId, null, 0);
            Toast.makeText(this, R.string.voice_note_recording_started, Toast.LENGTH_SHORT).show();
        } catch (IOException | RuntimeException error) {
            // Undoes every step taken so far, reports through the broadcast and a toast, and
            // leaves the foreground before stopping.
            Log.e("QRVoiceRecorder", "Unable to start voice note recording", error);
            releaseRecorder();
            VoiceNoteCompat.deleteIncompleteFile(outputFile);
            outputFile = null;
            recording = false;
            stopping = false;
            recordingStartTime = 0;
            broadcastStateChanged(reminderId, null, 0);
            activeReminderId = null;
            Toast.makeText(this, R.string.voice_note_recording_failed, Toast.LENGTH_LONG).show();
            removeForeground();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        // The timer is removed before finishing so it cannot fire for a service being destroyed.
        handler.removeCallbacks(autoStopTask);
        // Finalise quietly so a valid recording is still saved.
        if (recorder != null || isActive()) {
            // No toast and no transcription hand-off here, because the service is going away.
            finishRecording(false, false);
        }
        super.onDestroy();
    }
}
