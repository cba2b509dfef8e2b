/*
 * Handles reminder alarms, each identified by the notification_id extra, using settings stored
 * under that id in QuickReminderSettings. With the repeat_alert extra set, it reposts the
 * reminder's notification from stored settings while a repeat alert is still pending, then
 * schedules the next repeat. Once nothing is pending, it cancels the repeat alert instead. Without
 * that extra, it acts only for an active, scheduled reminder with a stored schedTime. When that
 * time is due, it logs "missed" to history, passes a built notification to scheduleReminder, sets
 * up or cancels the repeat alert and queues speech. When the time is still ahead, it re-arms the
 * alarm for it.
 */
package galrotix.quickreminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import unnamed.ReminderUtils;

public class ScheduleNotification extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Each break receive ends handling with nothing done; a null context or intent, or a
        // missing or empty id, stops here.
        receive: {
            if (context == null) {
                break receive;
            }
            if (intent == null) {
                break receive;
            }
            String id = intent.getStringExtra("notification_id");
            if (id == null) {
                break receive;
            }
            if (id.length() == 0) {
                break receive;
            }
            if (intent.getBooleanExtra("repeat_alert", false)) {
                Context appContext = context.getApplicationContext();
                // When no repeat alert is pending for this id, the repeat alert is cancelled and
                // nothing is posted.
                if (!ReminderUtils.isRepeatAlertPending(appContext, id)) {
                    ReminderUtils.cancelRepeatAlert(appContext, id);
                    break receive;
                }
                repost: {
                    if (!ReminderUtils.isRepeatAlertPending(appContext, id)) {
                        break repost;
                    }
                    Context settingsContext = appContext.getApplicationContext();
                    SharedPreferences prefs = settingsContext.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
                    String defaultTitle = settingsContext.getString(R.string.default_title);
                    String defaultMessage = settingsContext.getString(R.string.default_reminder);
                    // Keys are the id followed by a suffix, so reminder 42's title is stored as
                    // 42title. Missing keys fall back to resource strings, Color.DKGRAY, 0 or
                    // null.
                    String title = prefs.getString(id + "title", defaultTitle);
                    String message = prefs.getString(id + "message", defaultMessage);
                    boolean remindIcon = prefs.getBoolean(id + "remindIcon", true);
                    NotificationCompat.Builder builder = ReminderUtils.buildReminderNotification(settingsContext, title, message, id, prefs.getInt(id + "colour", Color.DKGRAY), true, prefs.getBoolean(id + "setOnText", false), remindIcon, true, prefs.getLong(id + "schedTime", 0L), prefs.getInt(id + "recurrence", 0), prefs.getString(id + "imagePath", null), false, true);
                    int notificationId;
                    try {
                        // A non-numeric id skips posting but still reaches the check below, which
                        // can schedule the next repeat alert.
                        notificationId = Integer.parseInt(id);
                    } catch (NumberFormatException ignoredException) {
                        break repost;
                    }
                    // The group summary is posted only when postReminderNotification returns true.
                    if (ReminderUtils.postReminderNotification(settingsContext, notificationId, ReminderUtils.applyNotificationFlags(builder, true, true), id, true, true, remindIcon, true)) {
                        ReminderUtils.postGroupSummary(settingsContext, ReminderUtils.channelId(settingsContext, remindIcon, true));
                    }
                }
                // Scheduling the next repeat only while one is still pending keeps the chain
                // going, alarm after alarm, until the pending state is cleared.
                if (ReminderUtils.isRepeatAlertPending(appContext, id)) {
                    ReminderUtils.scheduleRepeatAlert(appContext, id);
                }
            } else {
                Context appContext = context.getApplicationContext();
                SharedPreferences prefs = appContext.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
                // Plain alarms act only for reminders that are both active and flagged scheduled;
                // any other reminder is ignored.
                if (!ReminderUtils.isActiveReminder(prefs, id)) {
                    break receive;
                }
                if (!prefs.getBoolean(id + "scheduled", false)) {
                    break receive;
                }
                long time = prefs.getLong(id + "schedTime", 0L);
                // A missing schedTime reads as 0, and nothing is done.
                if (time > 0L) {
                    // Five seconds of slack lets an alarm that arrives slightly early count as
                    // due. A schedTime at now + 3000 ms fires here, while one at now + 8000 ms is
                    // re-armed below.
                    if (time <= System.currentTimeMillis() + 5000L) {
                        String title = prefs.getString(id + "title", context.getString(R.string.default_title));
                        String message = prefs.getString(id + "message", context.getString(R.string.default_reminder));
                        boolean remindIcon = prefs.getBoolean(id + "remindIcon", true);
                        NotificationCompat.Builder builder = ReminderUtils.buildReminderNotification(appContext, title, message, id, prefs.getInt(id + "colour", Color.DKGRAY), true, prefs.getBoolean(id + "setOnText", false), remindIcon, true, time, prefs.getInt(id + "recurrence", 0), prefs.getString(id + "imagePath", null), false, true);
                        // "missed" is written to history before the builder and stored time are
                        // handed to scheduleReminder.
                        ReminderUtils.addToHistory(appContext, id, "missed");
                        ReminderUtils.scheduleReminder(appContext, builder, id, true, time, true, remindIcon, true, true);
                        // Every branch first cancels any earlier repeat alert. Only a reminder
                        // that is still active, scheduled and set to repeatAlertUntilDismissed
                        // then gets repeatAlertActive set, this occurrence's time stored and a new
                        // repeat alert scheduled.
                        if (id.length() != 0) {
                            Context settingsContext = appContext.getApplicationContext();
                            SharedPreferences settings = settingsContext.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
                            if (!ReminderUtils.isActiveReminder(settings, id)) {
                                ReminderUtils.cancelRepeatAlert(settingsContext, id);
                            } else if (!settings.getBoolean(id + "scheduled", false)) {
                                ReminderUtils.cancelRepeatAlert(settingsContext, id);
                            } else if (!settings.getBoolean(id + "repeatAlertUntilDismissed", false)) {
                                ReminderUtils.cancelRepeatAlert(settingsContext, id);
                            } else {
                                ReminderUtils.cancelRepeatAlert(settingsContext, id);
                                settings.edit().putBoolean(id + "repeatAlertActive", true).putLong(id + "repeatAlertOccurrence", time).apply();
                                ReminderUtils.scheduleRepeatAlert(settingsContext, id);
                            }
                        }
                        if (ReminderUtils.isSpokenAlert(appContext, id)) {
                            if (ReminderUtils.isSpokenAlert(appContext, id)) {
                                String spokenTitle = title == null ? "" : title;
                                String spokenText = message == null ? "" : message;
                                // Title and message are joined with ". ", with null parts treated
                                // as empty; "Pills" and "Take two" give "Pills. Take two".
                                spokenText = (spokenTitle + ". " + spokenText).trim();
                                if (spokenText.length() != 0) {
                                    Intent speechIntent = new Intent();
                                    speechIntent.putExtra("spoken_text", spokenText);
                                    speechIntent.putExtra("notification_id", id);
                                    // Speech plays once here, since the job is not asked to repeat
                                    // until dismissed.
                                    speechIntent.putExtra("repeat_until_dismissed", false);
                                    // The speech runs outside this receiver as JobIntentService
                                    // work under job id 20816.
                                    JobIntentService.enqueueWork(appContext, ReminderSpeechService.class, 20816, speechIntent);
                                }
                            }
                        }
                    } else if (id.length() != 0) {
                        if (time <= System.currentTimeMillis() + 5000L) {
                            break receive;
                        }
                        int requestCode;
                        try {
                            // The id doubles as the PendingIntent request code, and
                            // FLAG_CANCEL_CURRENT replaces any earlier alarm intent for the same
                            // reminder. A non-numeric id arms nothing.
                            requestCode = Integer.parseInt(id);
                        } catch (NumberFormatException ignored) {
                            break receive;
                        }
                        // The new alarm carries only notification_id, so when it fires it takes
                        // the plain path again, not the repeat-alert path.
                        Intent alarmIntent = new Intent(appContext, ScheduleNotification.class);
                        alarmIntent.putExtra("notification_id", id);
                        PendingIntent pending = PendingIntent.getBroadcast(appContext.getApplicationContext(), requestCode, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        AlarmManager alarmManager = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
                        if (alarmManager != null) {
                            try {
                                // Exact alarms need the user's permission from API 31. Without it
                                // an inexact idle alarm is used instead. With RTC_WAKEUP, time is
                                // wall-clock milliseconds.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
                                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pending);
                                } else {
                                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pending);
                                }
                                // After a successful set the receiver stops, skipping the plain
                                // fallback below.
                                break receive;
                            } catch (SecurityException ignored) {
                            }
                            // Fall back to a plain alarm when idle alarms are refused
                            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pending);
                        }
                    }
                }
            }
        }
    }
}
