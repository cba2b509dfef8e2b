/*
 * Broadcast receiver that handles dismissal of a reminder notification, or of a group summary. A
 * summary event hands its child ids to a delayed task, or else refreshes the group summary. For a
 * single reminder it resolves the string id and a numeric notification id, reads the reminder's
 * stored flags, and then takes one of several paths. These range from only cancelling the
 * notification to erasing every stored key and cancelling its scheduled alarm. Stored preferences
 * win over intent extras, and the extras serve only as defaults.
 */
package galrotix.quickreminder;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.Objects;

import unnamed.NewlineHandler;
import unnamed.PathBuilder;
import unnamed.ReminderUtils;
import unnamed.VoiceNoteCompat;

public class NotifCancel extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        BaseBundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.getBoolean("groupSummary", false)) {
                String group = extras.getString("notificationGroup");
                String groupChildIds = extras.getString("groupChildIds");
                Context appContext = context.getApplicationContext();
                if (groupChildIds != null && groupChildIds.length() != 0) {
                    // The child ids go to a task posted on the main looper 220 ms later rather
                    // than being handled inside onReceive.
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new NewlineHandler(appContext.getApplicationContext(), groupChildIds, group, (byte) 1),
                            220);
                } else {
                    ReminderUtils.refreshGroupSummarySoon(appContext, group);
                }
                return;
            }

            String notificationId = "";
            boolean fromApp = extras.getBoolean("fromApp", false);
            int actualNotificationId;

            try {
                // Bundle.getString returns null when the key is absent, so notificationId can be
                // null from here on.
                notificationId = extras.getString("notificationID");
            } catch (Exception e) {
            }

            try {
                // A non-numeric or null id falls back to the stored "<id>ID" entry; for id "abc"
                // with "abcID" = "42" the result is 42, and if that also fails it stays 0.
                actualNotificationId = Integer.parseInt(notificationId);
            } catch (Exception e) {
                SharedPreferences preferences = context.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
                actualNotificationId = 0;
                try {
                    String storedId = preferences.getString(notificationId + "ID", notificationId);
                    actualNotificationId = Integer.parseInt(Objects.requireNonNull(storedId));
                } catch (Exception e1) {
                }
            }

            // The id check comes after parsing, so a null or empty id exits without cancelling
            // anything.
            if (notificationId == null || notificationId.equals("")) return;

            SharedPreferences preferences = context.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
            boolean repeating = (preferences.getInt(notificationId + "recurrence", extras.getInt("recurrence", 0)) != 0);
            // alarm and isAlarm read the same key, but only isAlarm falls back to the intent's
            // "scheduled" extra.
            boolean alarm = preferences.getBoolean(notificationId + "scheduled", false);
            boolean historyRecorded = extras.getBoolean("historyRecorded", false);
            boolean remindIcon = preferences.getBoolean(notificationId + "remindIcon", extras.getBoolean("remindIcon", false));
            boolean isAlarm = preferences.getBoolean(notificationId + "scheduled", extras.getBoolean("scheduled", false));
            String group = context.getPackageName() + ".LOW";
            if (remindIcon) group = context.getPackageName() + ".HIGH";
            // The later assignments win, so the alarm group overrides HIGH, which overrides LOW.
            if (isAlarm) group = context.getPackageName() + ".QR_ALARM";

            // Only active, non-favourite reminders qualify. A scheduled one qualifies when its
            // time is set and at most 5 s ahead, so now + 4000 ms qualifies and now + 6000 ms does
            // not. An unscheduled one qualifies when it is sticky.
            boolean expiringScheduledReminder = false;
            if (ReminderUtils.isActiveReminder(preferences, notificationId) && !preferences.getBoolean(notificationId + "fave", false)) {
                if (preferences.getBoolean(notificationId + "scheduled", false)) {
                    long scheduledTime = preferences.getLong(notificationId + "schedTime", 0);
                    expiringScheduledReminder = scheduledTime > 0 && scheduledTime <= System.currentTimeMillis() + 5000;
                } else {
                    expiringScheduledReminder = preferences.getBoolean(notificationId + "sticky", extras.getBoolean("sticky", false));
                }
            }

            // A qualifying reminder dismissed outside the app only loses its notification; its
            // stored settings are kept.
            if (expiringScheduledReminder && !fromApp) {
                notificationManager.cancel(actualNotificationId);
                ReminderUtils.refreshGroupSummarySoon(context.getApplicationContext(), group);
                return;
            }

            // Dismissing an active repeating scheduled reminder from the app stops the current
            // alert but returns before the stored settings are removed, so the reminder stays
            // scheduled.
            if (fromApp && repeating && alarm && ReminderUtils.isActiveReminder(preferences, notificationId)) {
                VoiceNotePlaybackService.requestStop(context.getApplicationContext(), notificationId, null, true);
                ReminderUtils.cancelRepeatAlert(context.getApplicationContext(), notificationId);
                notificationManager.cancel(actualNotificationId);
                ReminderUtils.updateWidgets(context.getApplicationContext());
                ReminderUtils.postGroupSummarySoon(context, group);
                return;
            }

            // Only one-off, unscheduled reminders not yet in history are recorded as completed, so
            // repeating or scheduled ones are never logged here.
            if (!historyRecorded && !repeating && !alarm) {
                ReminderUtils.addToHistory(context.getApplicationContext(), notificationId, "completed");
            }
            VoiceNotePlaybackService.requestStop(context.getApplicationContext(), notificationId, null, true);
            notificationManager.cancel(actualNotificationId);

            if (expiringScheduledReminder || fromApp) {
                if (!repeating || fromApp) {
                    ReminderUtils.dismissReminder(context.getApplicationContext(), notificationId);
                } else {
                    ReminderUtils.updateWidgets(context.getApplicationContext());
                }
            } else {
                // A plain dismissal outside the app cancels the notification and keeps all stored
                // settings, then confirms with a toast.
                ReminderUtils.refreshGroupSummarySoon(context.getApplicationContext(), group);
                Toast.makeText(context.getApplicationContext(), context.getString(R.string.saved), Toast.LENGTH_SHORT).show();
                return;
            }

            if (repeating && !fromApp) {
                ReminderUtils.postGroupSummarySoon(context, group);
                return;
            }

            ReminderUtils.cancelRepeatAlert(context.getApplicationContext(), notificationId);
            // The voice-note path is read before its key is removed, because the cleanup call
            // after the removals still needs it.
            String voiceNotePath = preferences.getString(notificationId + "voiceNotePath", null);
            // Remove all stored settings of this reminder
            SharedPreferences.Editor editor = preferences.edit();
            editor = PathBuilder.removeReminderKey(notificationId, "ID", editor, preferences);
            editor = PathBuilder.removeReminderKey(notificationId, "title", editor, preferences);
            editor = PathBuilder.removeReminderKey(notificationId, "message", editor, preferences);
            editor = PathBuilder.removeReminderKey(notificationId, "sticky", editor, preferences);
            editor = PathBuilder.removeReminderKey(notificationId, "setOnText", editor, preferences);
            editor = PathBuilder.removeReminderKey(notificationId, "remindIcon", editor, preferences);
            editor = PathBuilder.removeReminderKey(notificationId, "spoken", editor, preferences);
            editor = PathBuilder.removeReminderKey(notificationId, "useAlarmAudio", editor, preferences);
            editor = PathBuilder.removeReminderKey(notificationId, "alarmAudioReminderSelected", editor, preferences);
            editor = PathBuilder.removeReminderKey(notificationId, "fullScreenAlert", editor, preferences);
            editor = PathBuilder.removeReminderKey(notificationId, "colour", editor, preferences);
            editor = PathBuilder.removeReminderKey(notificationId, "schedTime", editor, preferences);
            editor = PathBuilder.removeReminderKey(notificationId, "scheduled", editor, preferences);
            editor = PathBuilder.removeReminderKey(notificationId, "recurrence", editor, preferences);
            editor = PathBuilder.removeReminderKey(notificationId, "recurrenceDays", editor, preferences);
            editor = PathBuilder.removeReminderKey(notificationId, "recurrenceInterval", editor, preferences);
            editor = PathBuilder.removeReminderKey(notificationId, "recurrenceUnit", editor, preferences);
            editor = PathBuilder.removeReminderKey(notificationId, "repeatAlertUntilDismissed", editor, preferences);
            editor = PathBuilder.removeReminderKey(notificationId, "imagePath", editor, preferences);
            editor = PathBuilder.removeReminderKey(notificationId, "voiceNotePath", editor, preferences);
            editor = PathBuilder.removeReminderKey(notificationId, "voiceNoteDuration", editor, preferences);
            editor = PathBuilder.removeReminderKey(notificationId, "voiceNoteTranscript", editor, preferences);
            // apply() on the returned editor commits the queued removals in the background.
            editor.remove(notificationId + "voiceNoteTranscriptionState").apply();
            VoiceNoteCompat.deleteUnreferencedVoiceNote(context.getApplicationContext(), preferences, voiceNotePath);

            Intent alarmIntent = new Intent(context, ScheduleNotification.class);
            alarmIntent.putExtra("notification_id", notificationId);
            int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;

            // To cancel the alarm, the PendingIntent must match the scheduled one: same receiver
            // class and request code actualNotificationId. AlarmManager matching ignores extras,
            // so the id extra does not affect it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), actualNotificationId, alarmIntent, flags);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            ReminderUtils.postGroupSummarySoon(context, group);
        }
    }

}
