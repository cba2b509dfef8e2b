/*
 * Runs one transcription job at a time for a saved voice note in a foreground service.
 * enqueueTranscription starts it with the reminder id and file path; onStartCommand claims the
 * static transcribing slot, goes foreground with an indeterminate notification, checks that
 * transcription is allowed and the file has playable content, writes state 2 and broadcasts, then
 * hands the file to a PermissionChecker with a TranscriptionCallback. finishTranscription releases
 * that checker, clears the static slot, broadcasts and stops the service. Cancel, platform
 * timeouts and onDestroy end through it or repeat its cleanup, writing state 1 or 4 to the note.
 */
package galrotix.quickreminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import unnamed.VoiceNoteCompat;
import unnamed.ServiceForegroundUtils;
import unnamed.PermissionChecker;
import unnamed.ForegroundTypeCompat;
import unnamed.ForegroundServiceStarter;
import unnamed.DispatchTask;
import unnamed.TranscriptionCallback;

/** Transcribes voice notes in a foreground service. */
public class VoiceNoteTranscriptionService extends Service {
    /** True while a transcription is in progress. */
    public static volatile boolean transcribing;
    /** Reminder and file for the in-flight recognition; {@code null} when idle. */
    public static volatile String activeReminderId;
    /**
     * Path of the file being transcribed; matchesActive and the cancel, timeout and destroy paths
     * read it.
     */
    public static volatile String activePath;
    /**
     * Package-visible so the recording service can route a cancel here.
     */
    static final String ACTION_CANCEL_TRANSCRIPTION =
            "galrotix.quickreminder.action.CANCEL_VOICE_NOTE_TRANSCRIPTION";
    private static final String ACTION_TRANSCRIBE =
            "galrotix.quickreminder.action.TRANSCRIBE_VOICE_NOTE";

    /**
     * Handle to the running job; released and cleared by finishTranscription and onDestroy.
     */
    public PermissionChecker transcriber;
    /**
     * Makes finishTranscription run once per job; reset when a new job starts, and checked by
     * onDestroy to decide whether to mark the note with state 1.
     */
    public boolean finished;
    /**
     * Start id passed to stopSelfResult; the cancel branch overwrites it with its own newer id.
     */
    public int startId;

    /**
     * True only while transcribing and when either the reminder id or the path matches; null
     * arguments never match, so a caller may pass just one of them.
     */
    public static boolean matchesActive(String reminderId, String path) {
        return transcribing && ((reminderId != null && reminderId.equals(activeReminderId))
                || (path != null && path.equals(activePath)));
    }

    /**
     * Starts the service to transcribe the voice note at the given path; returns false if it could
     * not be started.
     */
    public static boolean enqueueTranscription(Context context, String reminderId, String path) {
        // Rejects an empty path or a busy service up front; true means only that the start request
        // was accepted, not that transcription will succeed.
        if (path == null || path.length() == 0 || transcribing) return false;
        final Intent intent = new Intent(context, VoiceNoteTranscriptionService.class)
                .setAction(ACTION_TRANSCRIBE)
                .putExtra("voiceNoteReminderId", reminderId)
                .putExtra("voiceNotePath", path);
        try {
            // API 26+ starts it as a foreground service through ForegroundServiceStarter, so
            // onStartCommand must call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ForegroundServiceStarter.startForegroundService(context, intent);
            } else {
                context.startService(intent);
            }
            return true;
        } catch (RuntimeException error) {
            Log.w("QRVoiceTranscriptSvc", "Unable to start voice note transcription", error);
            return false;
        }
    }

    /**
     * Same action as the recording service's broadcast, but without a duration extra; a null id is
     * sent as an empty string.
     */
    public final void broadcastStateChanged(String reminderId, String savedPath) {
        // Restricted to this app's package.
        sendBroadcast(new Intent("galrotix.quickreminder.action.VOICE_NOTE_STATE_CHANGED")
                .setPackage(getPackageName())
                .putExtra("voiceNoteReminderId", reminderId == null ? "" : reminderId)
                .putExtra("voiceNoteSavedPath", savedPath));
    }

    /**
     * Runs once per job because of finished. The static slot is freed before the broadcast, so
     * listeners already see no active transcription, and stopSelfResult stops the service only if
     * startId is the newest one.
     */
    public final void finishTranscription(String reminderId, String savedPath) {
        if (finished) return;
        finished = true;
        final PermissionChecker inFlight = transcriber;
        transcriber = null;
        if (inFlight != null) inFlight.release();
        transcribing = false;
        activeReminderId = null;
        activePath = null;
        broadcastStateChanged(reminderId, savedPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ServiceForegroundUtils.stopTranscriptionForeground(this);
        } else {
            stopForeground(true);
        }
        stopSelfResult(startId);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // No channel before API 26; low importance and silent, like the recording channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationChannel channel = new NotificationChannel("voice_note_transcription",
                getString(R.string.voice_note_transcription_channel),
                NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(getString(R.string.voice_note_transcription_channel_description));
        channel.setSound(null, null);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent == null ? null : intent.getAction();
        final String reminderId = intent == null ? null
                : intent.getStringExtra("voiceNoteReminderId");
        final String path = intent == null ? null
                : intent.getStringExtra("voiceNotePath");

        if (ACTION_CANCEL_TRANSCRIPTION.equals(action)) {
            // Only the matching reminder may cancel.
            if (reminderId != null && !reminderId.equals(activeReminderId)) {
                return START_NOT_STICKY;
            }
            // A cancel marks the note with state 1 before finishing, and its newer start id stops
            // the service.
            this.startId = startId;
            // Captured before finishTranscription clears the statics, so the state write and the
            // broadcast still name this note.
            String activeNotePath = activePath;
            if (activeNotePath != null) {
                VoiceNoteCompat.updateTranscriptions(getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE),
                        activeNotePath, null, 1);
            }
            finishTranscription(activeReminderId, activeNotePath);
            return START_NOT_STICKY;
        }
        // An unknown action or empty path stops only this start id.
        if (!ACTION_TRANSCRIBE.equals(action) || path == null || path.length() == 0) {
            stopSelfResult(startId);
            return START_NOT_STICKY;
        }
        if (transcribing) {
            // Only one transcription runs at a time.
            return START_NOT_STICKY;
        }
        // Resets finished and claims the static slot for this job before the notification and
        // foreground setup.
        finished = false;
        this.startId = startId;
        transcribing = true;
        activeReminderId = reminderId;
        activePath = path;
        // Request code -2419 matches the foreground notification id; the extra opens the screen
        // for this reminder.
        final PendingIntent openScreen = PendingIntent.getActivity(this, -2419,
                new Intent(this, QuickReminder.class)
                        .setAction("galrotix.quickreminder.action.OPEN_VOICE_NOTE_TRANSCRIPTION")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("voiceNoteReminderId", reminderId),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "voice_note_transcription");
        builder.setSmallIcon(R.drawable.ic_keyboard_voice_black_24dp);
        builder.setContentTitle(
                getString(R.string.voice_note_transcribing));
        builder.setContentText(
                getString(R.string.voice_note_transcribing_message));
        builder.setContentIntent(openScreen);
        builder.setCategory(Notification.CATEGORY_SERVICE);
        builder.setPriority(Notification.PRIORITY_LOW);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setNotificationSilent();
        // setProgress(0, 0, true) shows an indeterminate bar.
        builder.setProgress(0, 0, true);
        final Notification notification = builder.build();
        // API 34+ goes through ForegroundTypeCompat; older releases call startForeground with id
        // -2419.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ForegroundTypeCompat.startTranscriptionForeground(this, notification);
        } else {
            startForeground(-2419, notification);
        }
        SharedPreferences prefs = getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
        final boolean allowOnline = prefs.getBoolean("allowOnlineVoiceNoteTranscription", false);
        // If transcription is not allowed or the file has nothing playable, state 5 is written and
        // the job ends before any recognition is set up.
        if (!PermissionChecker.canTranscribe(this, allowOnline)
                || !VoiceNoteCompat.hasPlayableContent(this, path)) {
            VoiceNoteCompat.updateTranscriptions(prefs, path, null, 5);
            finishTranscription(reminderId, path);
            return START_NOT_STICKY;
        }
        // State 2 is written and broadcast before the transcriber is created.
        VoiceNoteCompat.updateTranscriptions(prefs, path, null, 2);
        broadcastStateChanged(reminderId, path);
        final PermissionChecker started =
                new PermissionChecker(this, allowOnline, new TranscriptionCallback(this, prefs, path, reminderId));
        transcriber = started;
        // From here on the transcriber exists, so failures go through its fail method instead of
        // finishTranscription; the checks repeat against the checker's own context and online
        // setting.
        if (!PermissionChecker.canTranscribe(started.context, started.allowOnline)) {
            started.fail(true);
            return START_NOT_STICKY;
        }
        if (!VoiceNoteCompat.hasPlayableContent(started.context, path)) {
            started.fail(false);
            return START_NOT_STICKY;
        }
        // Only API 33+ dispatches recognition to the checker's executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The job runs on the checker's executor, and this method returns without waiting for
            // it.
            started.executor.execute(new DispatchTask(started, path, (byte) 6));
            return START_NOT_STICKY;
        }
        // Below API 33 the job fails through fail(true).
        started.fail(true);
        return START_NOT_STICKY;
    }

    @Override
    public final void onTimeout(int startId) {
        // Writes state 4 and finishes; both timeout overloads do the same, so whichever one the
        // platform calls ends the job.
        String reminderId = activeReminderId;
        String activeNotePath = activePath;
        if (activeNotePath != null) {
            VoiceNoteCompat.updateTranscriptions(getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE),
                    activeNotePath, null, 4);
        }
        finishTranscription(reminderId, activeNotePath);
    }

    @Override
    public final void onTimeout(int startId, int foregroundServiceType) {
        // Same as the single-argument timeout; the foreground service type is not used.
        String reminderId = activeReminderId;
        String activeNotePath = activePath;
        if (activeNotePath != null) {
            VoiceNoteCompat.updateTranscriptions(getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE),
                    activeNotePath, null, 4);
        }
        finishTranscription(reminderId, activeNotePath);
    }

    @Override
    public final void onDestroy() {
        // Destroyed before finishing: mark the pending transcription with the same state as a cancel.
        if (!finished && activePath != null) {
            VoiceNoteCompat.updateTranscriptions(getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE),
                    activePath, null, 1);
        }
        // Repeats finishTranscription's release and static reset without a broadcast, so the slot
        // is freed even if the job never finished.
        final PermissionChecker inFlight = transcriber;
        transcriber = null;
        if (inFlight != null) inFlight.release();
        transcribing = false;
        activeReminderId = null;
        activePath = null;
        super.onDestroy();
    }
}
