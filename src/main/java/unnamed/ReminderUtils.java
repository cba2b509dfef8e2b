/*
 * Static helpers that keep each reminder in the "QuickReminderSettings" shared preferences, mostly
 * under keys made of the reminder id plus a field name, and turn those entries into notifications,
 * alarms, widget refreshes and history entries. buildReminderNotification reads the fields, can
 * also write them, fills two RemoteViews through bindMessage, bindChecklistRows and bindVoiceNote,
 * and returns a builder. scheduleReminder then either arms an AlarmManager alarm for a later time
 * or posts at once through postReminderNotification and postNotification, followed by a group
 * summary and a widget update. The active list is stored twice, as a string set and as a
 * comma-separated order string, and getActiveReminders merges the two. The static isRescheduling
 * flag keeps refreshAllNotifications from starting again while it is already reposting every
 * reminder.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import java.io.File;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import galrotix.quickreminder.NotifCancel;
import galrotix.quickreminder.QuickReminder;
import galrotix.quickreminder.R;
import galrotix.quickreminder.ReminderAlertActivity;
import galrotix.quickreminder.ReminderWidgetProvider;
import galrotix.quickreminder.ScheduleNotification;
import galrotix.quickreminder.ViewReminder;
import galrotix.quickreminder.VoiceNotePlaybackService;

/**
 * Holds only static state and static methods. The two static int and boolean fields are shared by
 * every caller in the process, so the reschedule guard and the last issued notification id carry
 * over between calls.
 */
public abstract class ReminderUtils extends Application {
    /**
     * Row, text and mark view ids are parallel arrays for the six checklist rows in both
     * notification layouts. Index i of each array belongs to the same row, and the array length
     * caps how many checklist items bindChecklistRows can show.
     */
    public static final int[] rowIds = {R.id.listRow1, R.id.listRow2, R.id.listRow3,
            R.id.listRow4, R.id.listRow5, R.id.listRow6};
    public static final int[] textIds = {R.id.listText1, R.id.listText2, R.id.listText3,
            R.id.listText4, R.id.listText5, R.id.listText6};
    public static final int[] markIds = {R.id.listMark1, R.id.listMark2, R.id.listMark3,
            R.id.listMark4, R.id.listMark5, R.id.listMark6};
    /**
     * Set while refreshAllNotifications runs. scheduleReminder and dismissReminder check it, so
     * reposting every reminder does not start another full refresh.
     */
    public static boolean isRescheduling = false;
    /**
     * Last value returned by nextNotificationId. It is kept so that a second call in the same
     * millisecond still gets a larger id.
     */
    public static int lastNotificationId = 0;

    /**
     * Builds the text for one checklist row. The result is a SpannableString that RemoteViews can
     * show with its strike-through span kept.
     */
    public static SpannableString formatChecklistItem(ChecklistItem item, boolean overflow) {
        // Checked items show getDisplayText and unchecked items show the raw text. The overflow
        // marker is passed to PathBuilder.join only when bindChecklistRows reports that more items
        // are hidden after this row.
        String display = item.checked ? item.getDisplayText() : item.text;
        if (overflow) {
            display = PathBuilder.join(display, " ...");
        }

        SpannableString formatted = new SpannableString(display);
        // The strike-through covers the whole displayed string, including any overflow marker. It
        // is skipped for an empty string, since a span over zero characters marks nothing.
        if (item.checked && display.length() > 0) {
            formatted.setSpan(
                    new StrikethroughSpan(),
                    0,
                    display.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return formatted;
    }

    /**
     * Shows up to maxRows items in the fixed row views and hides the rest. Each call writes all
     * six rows, so calling it again fully replaces what an earlier call showed.
     */
    public static void bindChecklistRows(RemoteViews view, ArrayList<ChecklistItem> items, int maxRows) {
        // The visible count is the least of the caller's limit, the item count and the six row
        // slots. For example, eight items with maxRows 6 give six rows, and the sixth row gets the
        // overflow marker because 8 > 6. With maxRows 1 and two items, the single row carries the
        // marker.
        int visibleRows = Math.min(Math.min(maxRows, items.size()), rowIds.length);
        for (int index = 0; index < rowIds.length; index++) {
            boolean visible = index < visibleRows;
            view.setViewVisibility(rowIds[index], visible ? View.VISIBLE : View.GONE);
            if (visible) {
                ChecklistItem item = items.get(index);
                view.setTextViewText(markIds[index], item.getMark());
                view.setTextViewText(
                        textIds[index],
                        formatChecklistItem(item, index == visibleRows - 1 && items.size() > visibleRows));
            }
        }
    }

    /**
     * Fills the voice-note player in a notification layout. The reminder id links the buttons and
     * the progress bar to VoiceNotePlaybackService, and duration is the stored length used when
     * the service is not handling this reminder.
     */
    public static void bindVoiceNote(RemoteViews view, Context context, String reminderId,
            long duration, boolean hasAudio, boolean canPlay, int color) {
        // The whole player row depends on hasAudio. When a note exists but canPlay is false, the
        // progress and time rows are hidden, the unavailable label is shown, and the button is
        // disabled, dimmed to alpha 96 of 255 and given the microphone icon instead of play.
        view.setViewVisibility(R.id.voiceNoteNotificationPlayer, hasAudio ? View.VISIBLE : View.GONE);
        if (!hasAudio) {
            return;
        }

        view.setViewVisibility(R.id.voiceNoteNotificationProgress, canPlay ? View.VISIBLE : View.GONE);
        view.setViewVisibility(R.id.voiceNoteNotificationTimeRow, canPlay ? View.VISIBLE : View.GONE);
        view.setViewVisibility(R.id.voiceNoteNotificationUnavailable, canPlay ? View.GONE : View.VISIBLE);
        view.setBoolean(R.id.voiceNoteNotificationPlayPause, "setEnabled", canPlay);
        view.setInt(R.id.voiceNoteNotificationPlayPause, "setImageAlpha", canPlay ? 255 : 96);
        if (!canPlay) {
            view.setImageViewResource(R.id.voiceNoteNotificationPlayPause,
                    R.drawable.ic_keyboard_voice_black_24dp);
            view.setInt(R.id.voiceNoteNotificationPlayPause, "setColorFilter", color);
            view.setContentDescription(R.id.voiceNoteNotificationPlayPause,
                    context.getString(R.string.voice_note_audio_unavailable));
            return;
        }

        // Live values from VoiceNotePlaybackService count only when it is handling this reminder.
        // Preparing counts as playing, so the button already shows pause while the audio loads.
        boolean active = VoiceNotePlaybackService.isCurrentReminder(reminderId)
                && VoiceNotePlaybackService.playing;
        boolean preparing = VoiceNotePlaybackService.isCurrentReminder(reminderId)
                && VoiceNotePlaybackService.preparing;
        boolean playing = active || preparing;
        // The total prefers the service's duration when the service is on this reminder and
        // reports a positive value. Otherwise the stored long is clamped into 0..Integer.MAX_VALUE
        // before the int cast, so a huge or negative stored value cannot wrap.
        int totalDuration = VoiceNotePlaybackService.isCurrentReminder(reminderId)
                && VoiceNotePlaybackService.duration > 0
                ? VoiceNotePlaybackService.duration
                : (int) Math.min(Integer.MAX_VALUE, Math.max(0L, duration));
        int elapsed = VoiceNotePlaybackService.isCurrentReminder(reminderId)
                ? Math.max(0, VoiceNotePlaybackService.position)
                : 0;
        // Elapsed time is capped at the total, so neither the bar nor the elapsed label runs past
        // the end.
        elapsed = Math.min(totalDuration, elapsed);

        view.setImageViewResource(R.id.voiceNoteNotificationPlayPause,
                playing ? R.drawable.ic_pause_black_24dp : R.drawable.ic_play_arrow_black_24dp);
        view.setInt(R.id.voiceNoteNotificationPlayPause, "setColorFilter", color);
        view.setContentDescription(R.id.voiceNoteNotificationPlayPause,
                context.getString(playing ? R.string.pause_voice_note : R.string.play_voice_note));
        view.setOnClickPendingIntent(R.id.voiceNoteNotificationPlayPause,
                VoiceNotePlaybackService.createToggleIntent(context, reminderId));
        // The maximum is at least 1, so a zero duration still gives a valid, empty bar.
        view.setProgressBar(R.id.voiceNoteNotificationProgress, Math.max(1, totalDuration),
                Math.max(0, elapsed), false);
        view.setTextViewText(R.id.voiceNoteNotificationElapsed,
                VoiceNoteCompat.formatDuration(elapsed));
        view.setTextViewText(R.id.voiceNoteNotificationDuration,
                VoiceNoteCompat.formatDuration(totalDuration));
    }

    /**
     * Chooses between plain text, checklist rows and nothing for one layout. Every branch sets all
     * three message views, so a rebind never leaves content from an earlier mode showing.
     */
    public static void bindMessage(RemoteViews view, String content, String displayText,
            boolean checklist, int maxRows) {
        // Text of two characters or fewer hides the whole message block and clears the plain
        // message, the list view and all six rows. For example, "ok" shows no message.
        boolean visible = displayText != null && displayText.length() > 2;
        view.setViewVisibility(R.id.messageBlock, visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            view.setViewVisibility(R.id.message, View.GONE);
            view.setViewVisibility(R.id.listMessage, View.GONE);
            bindChecklistRows(view, new ArrayList<>(), 0);
        } else if (checklist) {
            // Checklists are parsed again from the raw content rather than from displayText. The
            // list view is hidden when no line yields a non-empty item.
            ArrayList<ChecklistItem> items = ReminderUtils.parseChecklist(content);
            view.setViewVisibility(R.id.message, View.GONE);
            view.setViewVisibility(R.id.listMessage, items.isEmpty() ? View.GONE : View.VISIBLE);
            bindChecklistRows(view, items, maxRows);
        } else {
            // Plain text clears the rows by binding an empty list, which sets all six to GONE.
            view.setTextViewText(R.id.message, displayText);
            view.setViewVisibility(R.id.message, View.VISIBLE);
            view.setViewVisibility(R.id.listMessage, View.GONE);
            bindChecklistRows(view, new ArrayList<>(), 0);
        }
    }

    /**
     * Returns the checklist as plain lines of mark, space and text, joined by newlines with none
     * at the end. It returns an empty string when no line parses to an item. The result is used as
     * the notification body, where the custom rows are not shown.
     */
    public static String checklistToText(String content) {
        ArrayList<ChecklistItem> items = ReminderUtils.parseChecklist(content);
        if (items.isEmpty()) {
            return "";
        }

        StringBuilder text = new StringBuilder();
        for (ChecklistItem item : items) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(item.getMark())
                    .append(' ')
                    .append(item.checked ? item.getDisplayText() : item.text);
        }
        return text.toString();
    }

    /**
     * Returns a copy of the bitmap with rounded corners. The source itself comes back when it is
     * null or has no area, or when drawing throws a RuntimeException.
     */
    public static Bitmap roundCorners(Context context, Bitmap source) {
        if (source == null || source.getWidth() <= 0 || source.getHeight() <= 0) {
            return source;
        }

        try {
            Bitmap rounded = Bitmap.createBitmap(
                    source.getWidth(),
                    source.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(rounded);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader shader = new BitmapShader(
                    source,
                    Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            paint.setShader(shader);
            // The radius is 8 dp converted to pixels, so at density 2.0 it is 16 px. The CLAMP
            // shader paints the source into the rounded rectangle, and the corners outside it stay
            // transparent in the ARGB_8888 copy.
            float radius = 8 * context.getResources().getDisplayMetrics().density;
            RectF bounds = new RectF(0, 0, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(bounds, radius, radius, paint);
            return rounded;
        } catch (RuntimeException error) {
            Log.w("QRI", "Unable to round preview bitmap", error);
            return source;
        }
    }

    /**
     * Codes 7, 8 and 9 repeat on chosen weekdays: selected days, weekdays and the weekend. Their
     * times are moved with nextMatchingDay instead of a fixed calendar step.
     */
    public static boolean isDaysPreset(int recurrence) {
        return recurrence == 7 || recurrence == 8 || recurrence == 9;
    }

    // Monday is bit 0 through Saturday bit 5; Sunday takes bit 6.
    public static int dayBit(int calendarDay) {
        // Calendar numbers Sunday as 1 and Monday to Saturday as 2 to 7. Subtracting 2 gives
        // Monday 1 << 0 = 1 and Saturday 1 << 5 = 32, while Sunday gets 1 << 6 = 64. The max(0,
        // ...) keeps any value below 2 from producing a negative shift.
        return calendarDay == Calendar.SUNDAY
                ? 1 << 6
                : 1 << Math.max(0, calendarDay - 2);
    }

    /**
     * Code 8 builds the weekday mask 1 + 2 + 4 + 8 + 16 = 31, and code 9 the weekend mask 32 + 64
     * = 96. Every other code, including 7, returns the stored mask unchanged.
     */
    public static int recurrenceDayMask(int recurrence, int storedDays) {
        if (recurrence == 8) {
            return dayBit(Calendar.MONDAY)
                    | dayBit(Calendar.TUESDAY)
                    | dayBit(Calendar.WEDNESDAY)
                    | dayBit(Calendar.THURSDAY)
                    | dayBit(Calendar.FRIDAY);
        }
        if (recurrence == 9) {
            return dayBit(Calendar.SATURDAY) | dayBit(Calendar.SUNDAY);
        }
        return storedDays;
    }

    /**
     * Walks forward one calendar day at a time from scheduledTime, keeping its time of day, until
     * the time is strictly after afterTime and falls on a day in the mask. For example, Friday
     * 09:00 with mask 31 and afterTime Friday 10:00 skips Friday, Saturday and Sunday and returns
     * Monday 09:00. A zero mask returns scheduledTime unchanged, even if that time is past.
     */
    public static long nextMatchingDay(long scheduledTime, int dayMask, long afterTime) {
        if (dayMask == 0) {
            return scheduledTime;
        }
        Calendar candidate = Calendar.getInstance();
        candidate.setTimeInMillis(scheduledTime);
        while (candidate.getTimeInMillis() <= afterTime
                || (dayBit(candidate.get(Calendar.DAY_OF_WEEK)) & dayMask) == 0) {
            candidate.add(Calendar.DAY_OF_MONTH, 1);
        }
        return candidate.getTimeInMillis();
    }

    /**
     * Builds the human-readable repeat text for the editor. Day presets and the custom interval
     * get their own wording, and every other code is looked up in the reoccur_entries array.
     */
    public static String describeRecurrence(AppCompatActivity activity, int recurrence,
            int recurrenceDays, int recurrenceInterval, int recurrenceUnit) {
        if (recurrence == 7) {
            // An empty stored mask is shown as today's weekday, the same day scheduleReminder
            // falls back to for an empty mask.
            int dayMask = recurrenceDays;
            if (dayMask == 0) {
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(System.currentTimeMillis());
                dayMask = dayBit(now.get(Calendar.DAY_OF_WEEK));
            }
            // getShortWeekdays is indexed by the Calendar day constants, so weekdays[day] needs no
            // offset. The order array puts Monday first, so mask 1 | 4 reads "Mon, Wed" in an
            // English locale.
            String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
            int[] order = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
                    Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
            StringBuilder summary = new StringBuilder();
            for (int day : order) {
                if ((dayBit(day) & dayMask) != 0) {
                    if (summary.length() > 0) {
                        summary.append(", ");
                    }
                    summary.append(weekdays[day]);
                }
            }
            // The generic selected-days string is used only when the mask has no bit for any of
            // the seven days.
            return summary.length() == 0
                    ? activity.getString(R.string.selected_days)
                    : summary.toString();
        }
        if (recurrence == 8) {
            return activity.getString(R.string.recurrence_weekdays);
        }
        if (recurrence == 9) {
            return activity.getString(R.string.recurrence_weekends);
        }
        if (recurrence == 10) {
            // An interval of 1 takes the singular unit names. The unit index goes through
            // clampUnit, so an out-of-range stored unit shows as entry 2. For example, interval 3
            // with unit 2 formats the plural array's third entry after the number 3.
            int interval = clampInterval(recurrenceInterval);
            String[] units = activity.getResources().getStringArray(interval == 1
                    ? R.array.recurrence_unit_singular_entries
                    : R.array.recurrence_unit_entries);
            return activity.getString(R.string.repeat_every_custom,
                    interval, units[clampUnit(recurrenceUnit)]);
        }
        String[] recurrenceEntries =
                activity.getResources().getStringArray(R.array.reoccur_entries);
        // Codes outside the entries array, including negative ones, show entry 0.
        if (recurrence >= 0 && recurrence < recurrenceEntries.length) {
            return recurrenceEntries[recurrence];
        }
        return recurrenceEntries[0];
    }

    /**
     * Keeps a custom interval within 1..999. Zero or a negative value becomes 1, and 1500 becomes
     * 999.
     */
    public static int clampInterval(int value) {
        return Math.max(1, Math.min(value, 999));
    }

    /**
     * Units 0 to 5 pass through and anything else becomes 2. In scheduleReminder, 1 is hours, 2
     * days, 3 weeks, 4 months and 5 years, while 0 falls to the one-minute default step.
     */
    public static int clampUnit(int value) {
        return value < 0 || value > 5 ? 2 : value;
    }

    /**
     * Alarm audio needs the global switch, a non-empty id, the per-reminder
     * alarmAudioReminderSelected flag and the per-reminder useAlarmAudio value. A null or empty id
     * therefore always means notification audio.
     */
    public static boolean usesAlarmAudio(Context context, String reminderId) {
        if (!isAlarmAudioEnabled(context)) return false;
        if (reminderId == null || reminderId.length() == 0) return false;
        SharedPreferences prefs = context.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
        if (!prefs.getBoolean(reminderId + "alarmAudioReminderSelected", false)) return false;
        return prefs.getBoolean(reminderId + "useAlarmAudio", false);
    }

    /**
     * Global switch read by usesAlarmAudio; its default is false.
     */
    public static boolean isAlarmAudioEnabled(Context context) {
        return context.getSharedPreferences("QuickReminderSettings",
                Context.MODE_PRIVATE).getBoolean("useAlarmAudio", false);
    }

    /**
     * The custom sound URI is used only in alarm mode and only when it is non-empty. Otherwise the
     * system default alarm or notification sound is returned, depending on the same alarm-audio
     * test.
     */
    public static Uri getSoundUri(Context context, String reminderId) {
        SharedPreferences prefs =
                context.getSharedPreferences("QuickReminderSettings",
                        Context.MODE_PRIVATE);
        boolean useAlarmAudio = usesAlarmAudio(context, reminderId);
        String customUri = prefs.getString("customSoundUri", "");
        if (useAlarmAudio && customUri != null && customUri.length() > 0) {
            return Uri.parse(customUri);
        }
        return RingtoneManager.getDefaultUri(
                useAlarmAudio
                        ? RingtoneManager.TYPE_ALARM
                        : RingtoneManager.TYPE_NOTIFICATION);
    }

    // Ids come from the clock but always increase and stay positive.
    public static synchronized int nextNotificationId() {
        long timestamp = System.currentTimeMillis();
        int candidate = (int) (timestamp % Integer.MAX_VALUE);
        if (candidate <= 0) {
            candidate = 1;
        }
        if (candidate <= lastNotificationId) {
            candidate = lastNotificationId + 1;
            if (candidate <= 0 || candidate == Integer.MAX_VALUE) {
                candidate = 1;
            }
        }
        lastNotificationId = candidate;
        return candidate;
    }

    /**
     * Creates or refreshes three channels and returns one of them. The first channel depends on
     * the reminder's sound and audio mode; the other two have fixed ids.
     */
    public static NotificationChannel createChannel(Context context, boolean importantReminder,
            boolean alarmAudio, String reminderId) {
        Uri soundUri = getSoundUri(context, reminderId);
        // The alarm channel id carries a hex hash of the sound URI, because an app cannot change a
        // channel's sound after creating it. A new sound therefore yields a new channel id. A null
        // URI uses the suffix "default".
        String soundSuffix = soundUri == null
                ? "default"
                : Integer.toHexString(soundUri.toString().hashCode());
        boolean useAlarmAudio = usesAlarmAudio(context, reminderId);
        String alarmChannelId = "qrem_reminderAlarm_" +
                (useAlarmAudio ? "alarm" : "notification") + "_" + soundSuffix;
        NotificationManager manager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The name and importance follow the reminder's own alarm-audio setting, not the
        // alarmAudio parameter.
        CharSequence alarmName = context.getString(useAlarmAudio
                ? R.string.channel_alarm : R.string.channel_scheduled);
        String description = context.getString(R.string.desc_notif);

        // Alarm-audio channels are created at high importance and the rest at default importance.
        // The audio usage set below follows the same choice, while lights, the badge and the
        // vibration pattern are the same for both.
        NotificationChannel alarmChannel = new NotificationChannel(
                alarmChannelId,
                alarmName,
                useAlarmAudio
                        ? NotificationManager.IMPORTANCE_HIGH
                        : NotificationManager.IMPORTANCE_DEFAULT);

        alarmChannel.setImportance(useAlarmAudio
                ? NotificationManager.IMPORTANCE_HIGH
                : NotificationManager.IMPORTANCE_DEFAULT);
        alarmChannel.setDescription(description);
        alarmChannel.enableLights(true);
        alarmChannel.setLightColor(Color.RED);
        alarmChannel.setShowBadge(true);
        alarmChannel.enableVibration(true);
        alarmChannel.setVibrationPattern(new long[]{
                100, 200, 400, 600});
        AudioAttributes audioAttributes =
                new AudioAttributes.Builder()
                        .setUsage(
                                useAlarmAudio
                                        ? AudioAttributes.USAGE_ALARM
                                        : AudioAttributes.USAGE_NOTIFICATION)
                        .build();
        alarmChannel.setSound(
                getSoundUri(context, reminderId),
                audioAttributes);
        // Creating a channel whose id already exists does not reset the user's changes to it.
        // Calling this for every notification therefore keeps the channels present without
        // overriding the user.
        manager.createNotificationChannel(alarmChannel);

        // The two fixed-id channels are recreated on every call as well, whichever channel is
        // returned.
        CharSequence importantName = context.getString(R.string.channel_high);
        NotificationChannel important = new NotificationChannel(
                "qrem_reminderHigh", importantName, NotificationManager.IMPORTANCE_DEFAULT);
        important.setDescription(description);
        important.enableLights(true);
        important.setShowBadge(true);
        important.enableVibration(true);
        important.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        manager.createNotificationChannel(important);

        CharSequence quietName = context.getString(R.string.channel_low);
        NotificationChannel quiet = new NotificationChannel(
                "qrem_reminderLow_new", quietName, NotificationManager.IMPORTANCE_MIN);
        quiet.setDescription(description);
        quiet.enableLights(false);
        quiet.setShowBadge(false);
        quiet.enableVibration(false);
        quiet.setImportance(NotificationManager.IMPORTANCE_MIN);
        manager.createNotificationChannel(quiet);

        // alarmAudio picks the sound channel first. Otherwise importantReminder chooses default
        // importance over minimum, so (false, false) returns the quiet channel.
        // buildReminderNotification passes scheduled here, so every scheduled reminder gets the
        // sound channel, with notification usage unless alarm audio is on.
        if (alarmAudio) {
            return alarmChannel;
        }
        return importantReminder ? important : quiet;
    }

    /**
     * Returns a group key, not a channel id. audio wins over remindIcon, so (true, true) gives the
     * .QR_ALARM key, (true, false) gives .HIGH and (false, false) gives .LOW. getRemindersInGroup
     * and postGroupSummary compare against these strings.
     */
    public static String channelId(Context context, boolean remindIcon, boolean audio) {
        String channelId = context.getPackageName() + ".LOW";
        if (remindIcon) {
            channelId = context.getPackageName() + ".HIGH";
        }
        if (audio) {
            channelId = context.getPackageName() + ".QR_ALARM";
        }
        return channelId;
    }

    /**
     * Posts or cancels the summary notification for one group key. It reads the grouping switch
     * and the group's members from preferences on each call.
     */
    public static void postGroupSummary(Context context, String group) {
        // Groups need Android N or later. A null or empty group posts nothing.
        if (context == null || group == null || group.length() == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
        boolean important = group.equals(context.getPackageName() + ".HIGH");
        boolean alarm = group.equals(context.getPackageName() + ".QR_ALARM");
        // Summary ids are negative, so they cannot clash with the positive ids nextNotificationId
        // returns. The .LOW key and any key other than .HIGH or .QR_ALARM share the first value.
        int summaryId = important ? -7819 : -7818;
        int icon = important ? R.drawable.reminder : R.drawable.ic_event_black_24dp;
        if (alarm) {
            summaryId = -7820;
            icon = R.drawable.ic_alarm_on_black_24dp;
        }
        boolean groupEnabled = prefs.getBoolean("groupNotifs", false);
        ArrayList<String> children = getRemindersInGroup(context.getApplicationContext(), prefs, group);
        // With grouping off or fewer than three members, the summary is cancelled instead.
        // buildReminderNotification uses the same switch and threshold to decide whether each
        // child joins the group, so the summary and its children change together.
        if (!groupEnabled || children.size() < 3) {
            NotificationManagerCompat.from(context).cancel(null, summaryId);
            return;
        }

        // The delete intent carries the members' ids comma-joined. Its action includes the summary
        // id, so each group has its own PendingIntent.
        Intent clearIntent = new Intent(context, NotifCancel.class);
        clearIntent.setAction(context.getPackageName() + ".GROUP_SUMMARY_DELETE_" + summaryId);
        clearIntent.putExtra("groupSummary", true);
        clearIntent.putExtra("notificationGroup", group);
        clearIntent.putExtra("groupChildIds", joinIds(children));
        // The request code is the summary id XORed with a constant and made non-negative with
        // Math.abs.
        PendingIntent clearPending = PendingIntent.getBroadcast(context,
                Math.abs(summaryId ^ 0x5157), clearIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The summary is silent, lets only its children alert, and is marked ongoing and no-clear,
        // so a swipe cannot remove it while members remain.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), null);
        builder.setNotificationSilent();
        builder.setSmallIcon(icon);
        builder.setAutoCancel(false);
        builder.setGroupSummary(true);
        builder.setLocalOnly(true);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN);
        builder.setContentTitle(
                context.getString(R.string.app_name));
        builder.setContentText(
                context.getString(R.string.active_reminders));
        builder.setCategory("reminder");
        builder.setDeleteIntent(clearPending);
        builder.setGroup(group);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A null reminder id makes createChannel build the sound channel with notification
            // audio settings.
            builder.setChannelId(createChannel(context, important, alarm, null).getId());
        }
        Notification summary = builder.build();
        summary.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        postNotification(context.getApplicationContext(), summaryId, summary);
    }

    /**
     * Joins ids with commas and no trailing comma. An empty list gives an empty string, which
     * getActiveReminders and getHistoryIds read back as no order.
     */
    public static String joinIds(ArrayList<String> ids) {
        StringBuilder value = new StringBuilder();
        for (String id : ids) {
            if (value.length() > 0) {
                value.append(",");
            }
            value.append(id);
        }
        return value.toString();
    }

    /**
     * Collects the active, non-favourite reminders whose group key equals group, in active order
     * and without duplicates.
     */
    public static ArrayList<String> getRemindersInGroup(Context context,
            SharedPreferences prefs, String group) {
        ArrayList<String> children = new ArrayList<>();
        if (context == null || group == null || group.length() == 0) {
            return children;
        }

        // The 5-second grace lets an alarm reminder due within the next five seconds count
        // already. Scheduled reminders with no time, or with a time beyond that, are left out
        // until their time arrives.
        long now = System.currentTimeMillis() + 5000;
        for (String id : getActiveReminders(prefs)) {
            if (id != null && id.length() != 0
                    && isActiveReminder(prefs, id)
                    && !prefs.getBoolean(id + "fave", false)) {
                // The defaults match those used when building a notification, remindIcon true and
                // scheduled false, so the computed key agrees with the one the child was posted
                // under.
                boolean important = prefs.getBoolean(id + "remindIcon", true);
                boolean alarm = prefs.getBoolean(id + "scheduled", false);
                if (!group.equals(channelId(context, important, alarm))) continue;
                long scheduledTime = prefs.getLong(id + "schedTime", 0L);
                if (alarm && (scheduledTime <= 0L || scheduledTime > now)) continue;
                if (!children.contains(id)) {
                    children.add(id);
                }
            }
        }
        return children;
    }

    /**
     * Builds the notification for one reminder without posting it. writePrefs also stores the
     * given fields and marks the reminder active. notificationId must be a decimal int string,
     * because it is parsed for every PendingIntent request code below.
     */
    public static NotificationCompat.Builder buildReminderNotification(Context context, String title,
            String messageContent, String notificationId, int notificationColour,
            boolean sticky, boolean setOnText, boolean remindIcon,
            boolean scheduled, long schedTime, int recurrence, String imagePath,
            boolean fromApp, boolean writePrefs) {

        String displayTitle = title;
        SharedPreferences prefs =
                context.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
        // The voice-note path and duration come from preferences, not from parameters. A note for
        // which VoiceNoteCompat.hasPlayableContent is false still counts as present but is shown
        // as unavailable.
        String voiceNotePath = PathBuilder.getStringPref(notificationId, "voiceNotePath", prefs, null);
        long voiceNoteDuration = prefs.getLong(
                notificationId + "voiceNoteDuration", 0L);
        boolean hasVoiceNote = !TextUtils.isEmpty(voiceNotePath);
        boolean canPlayVoiceNote = hasVoiceNote
                && VoiceNoteCompat.hasPlayableContent(context, voiceNotePath);
        // A blank title with a voice note shows the voice-note title instead. The raw title still
        // goes into the extras and preferences.
        if ((title == null || title.trim().length() == 0) && hasVoiceNote) {
            displayTitle = context.getString(R.string.voice_note);
        }

        // These extras go into every PendingIntent below. fromApp starts false here and is
        // overridden for each intent.
        Bundle extras = new Bundle();
        extras.putString("notificationID", notificationId);
        extras.putInt("notificationColour", notificationColour);
        extras.putString("title", title);
        extras.putString("messageContent", messageContent);
        extras.putString("imagePath", imagePath);
        extras.putString("voiceNotePath", voiceNotePath);
        extras.putLong("voiceNoteDuration", voiceNoteDuration);
        extras.putBoolean("sticky", sticky);
        extras.putBoolean("setOnText", setOnText);
        extras.putBoolean("remindIcon", remindIcon);
        extras.putBoolean("scheduled", scheduled);
        extras.putBoolean("fullScreenAlert",
                isFullScreenAlert(context, notificationId));
        extras.putInt("recurrence", recurrence);
        extras.putInt("recurrenceInterval",
                context.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE)
                        .getInt(notificationId + "recurrenceInterval", 1));
        extras.putInt("recurrenceUnit",
                context.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE)
                        .getInt(notificationId + "recurrenceUnit", 2));
        extras.putBoolean("fromApp", false);
        // With writePrefs, the given fields are saved under id-prefixed keys. Only scheduled
        // reminders also store schedTime, recurrence, and the interval and unit read back from
        // their current stored values, defaulting to 1 and 2.
        if (writePrefs) {
            SharedPreferences.Editor editor = prefs.edit()
                    .putString(notificationId + "title", title)
                    .putString(notificationId + "ID", notificationId)
                    .putString(notificationId + "message", messageContent)
                    .putBoolean(notificationId + "sticky", sticky)
                    .putBoolean(notificationId + "setOnText", setOnText)
                    .putBoolean(notificationId + "remindIcon", remindIcon)
                    .putInt(notificationId + "colour", notificationColour)
                    .putBoolean(notificationId + "scheduled", scheduled)
                    .putString(notificationId + "imagePath", imagePath);
            if (scheduled) {
                editor.putLong(notificationId + "schedTime", schedTime)
                        .putInt(notificationId + "recurrence", recurrence)
                        .putInt(PathBuilder.join(notificationId, "recurrenceInterval"),
                                prefs.getInt(notificationId + "recurrenceInterval", 1))
                        .putInt(PathBuilder.join(notificationId, "recurrenceUnit"),
                                prefs.getInt(notificationId + "recurrenceUnit", 2));
            }
            editor.apply();
            SharedPreferences activePrefs =
                    context.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
            Set<String> activeIds = activePrefs.getStringSet("activeReminders", new HashSet<>());
            // A reminder that was not active goes to the front of the order, so it becomes #1. One
            // that was already active keeps its place, or is appended at the end if the order
            // string had lost it.
            boolean wasActive = activeIds.contains(notificationId);
            Set<String> nextActiveIds = new HashSet<>(activeIds);
            if (!activeIds.contains(notificationId)) {
                nextActiveIds.add(notificationId);
            }
            ArrayList<String> activeOrder = getActiveReminders(activePrefs);
            if (!wasActive) {
                activeOrder.remove(notificationId);
                activeOrder.add(0, notificationId);
            } else if (!activeOrder.contains(notificationId)) {
                activeOrder.add(notificationId);
            }
            // The set and the order string are written in one edit, so readers of
            // getActiveReminders see them change together.
            activePrefs.edit()
                    .putStringSet("activeReminders", nextActiveIds)
                    .putString("activeReminderOrder", joinIds(activeOrder))
                    .apply();
            updateWidgets(context);
        }
        if (scheduled) {
            extras.putLong("schedTime", schedTime);
        }

        // The dismiss button and swipe-delete both go to NotifCancel. They differ in fromApp (true
        // for the button), in the action string and in request code, so neither PendingIntent
        // replaces the other.
        Bundle dismissExtras = new Bundle(extras);
        dismissExtras.putBoolean("fromApp", true);
        Intent deleteIntent = new Intent(context, NotifCancel.class);
        deleteIntent.setAction(context.getPackageName() + ".DISMISS_" + notificationId);
        deleteIntent.putExtras(dismissExtras);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context,
                Integer.parseInt(notificationId),
                deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Bundle swipeExtras = new Bundle(extras);
        swipeExtras.putBoolean("fromApp", false);
        Intent swipeDeleteIntent = new Intent(context, NotifCancel.class);
        swipeDeleteIntent.setAction(context.getPackageName() + ".DELETE_" + notificationId);
        swipeDeleteIntent.putExtras(swipeExtras);
        PendingIntent notificationDeletePendingIntent = PendingIntent.getBroadcast(context,
                Integer.parseInt(notificationId) ^ 0x5144, swipeDeleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        SpannableString dismissTitle =
                buildActionLabel(context, R.string.dismiss);
        IconCompat exitIcon = IconCompat.createWithResource(null, "", R.drawable.exit_new);
        NotificationCompat.Action dismiss = new NotificationCompat.Action(
                exitIcon,
                dismissTitle,
                deletePendingIntent);

        // The new-reminder action opens QuickReminder with an action naming this id. That keeps it
        // separate from the edit intent, which has the same component and request code but no
        // action.
        Intent addIntent = new Intent(context, QuickReminder.class)
                .setAction(context.getPackageName() + ".NEW_FROM_" + notificationId);
        PendingIntent addNewReminder =
                PendingIntent.getActivity(context,
                        Integer.parseInt(notificationId),
                        addIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        SpannableString remindTitle =
                buildActionLabel(context, R.string.newRem);
        IconCompat reminderIcon = IconCompat.createWithResource(null, "", R.drawable.plus);
        NotificationCompat.Action remindAction = new NotificationCompat.Action(
                reminderIcon,
                remindTitle,
                addNewReminder);

        // EDIT is added to a copy. The same viewExtras feed the edit action, the content intent
        // and the full-screen intent.
        Bundle viewExtras = new Bundle(extras);
        viewExtras.putBoolean("EDIT", true);
        Intent viewReminderIntent = new Intent(context, QuickReminder.class);
        viewReminderIntent.putExtras(viewExtras);
        PendingIntent editReminder =
                PendingIntent.getActivity(context,
                        Integer.parseInt(notificationId),
                        viewReminderIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        SpannableString editTitle = buildActionLabel(context, R.string.edit);
        IconCompat editIcon = IconCompat.createWithResource(null, "", R.drawable.ic_edit_black_24dp);
        NotificationCompat.Action editAction = new NotificationCompat.Action(
                editIcon,
                editTitle,
                editReminder);
        // Scheduled wins over remindIcon for the icon and priority. A scheduled reminder gets the
        // alarm icon, with maximum priority only when alarm audio is on; an unimportant one gets
        // the event icon and minimum priority.
        String groupKey = channelId(context, remindIcon, scheduled);
        int smallIcon = R.drawable.reminder;
        int priority = Notification.PRIORITY_DEFAULT;
        if (!remindIcon) {
            smallIcon = R.drawable.ic_event_black_24dp;
            priority = Notification.PRIORITY_MIN;
        }
        if (scheduled) {
            smallIcon = R.drawable.ic_alarm_on_black_24dp;
            priority = usesAlarmAudio(context, notificationId)
                    ? Notification.PRIORITY_MAX
                    : Notification.PRIORITY_DEFAULT;
        }
        boolean alarmReminder = scheduled
                && usesAlarmAudio(context, notificationId);
        // Platform styles replace the custom RemoteViews on the retry path (fromApp), for alarm
        // reminders and in compatMode. The rounded copy of the image is made only for the custom
        // layout.
        boolean useStandardStyle = fromApp
                || alarmReminder
                || prefs.getBoolean("compatMode", false);

        Bitmap convertedBitmap = null;
        Bitmap imageBitmap = null;
        // QuickReminder.loadBitmapFile may return null, and then neither style shows an image.
        if (imagePath != null && !imagePath.trim().isEmpty()) {
            imageBitmap = QuickReminder.loadBitmapFile(imagePath, notificationId);
            if (imageBitmap != null && !useStandardStyle) {
                convertedBitmap = roundCorners(context, imageBitmap);
            }
        }

        RemoteViews collapsedView = new RemoteViews(context.getPackageName(),
                R.layout.notif_layout);
        RemoteViews expandedView = new RemoteViews(context.getPackageName(),
                R.layout.notif_layout2);
        // A checklist body becomes marked lines. An empty body falls back to a voice-note summary
        // with the formatted duration, or to the unavailable text; without a voice note the empty
        // body stays as it is.
        boolean checklist = PathBuilder.getBooleanPref(notificationId, "isList", prefs, false);
        String bodyText = messageContent;
        if (checklist) {
            bodyText = checklistToText(messageContent);
        }
        String reminderText = bodyText == null || bodyText.trim().length() == 0
                ? (hasVoiceNote
                        ? (canPlayVoiceNote
                                ? context.getString(R.string.voice_note_summary,
                                        VoiceNoteCompat.formatDuration(voiceNoteDuration))
                                : context.getString(R.string.voice_note_audio_unavailable))
                        : bodyText)
                : bodyText;

        // The same more-than-two-characters rule as bindMessage hides one- and two-character
        // titles in the custom layout. The builder's own title at setContentTitle still shows
        // them.
        if (displayTitle != null && displayTitle.length() > 2) {
            collapsedView.setTextViewText(R.id.title, displayTitle);
            collapsedView.setViewVisibility(R.id.title, View.VISIBLE);
        }

        // The collapsed layout shows at most one checklist row and the expanded one up to six.
        // Both get the same voice-note controls.
        bindMessage(collapsedView, messageContent, reminderText, checklist, 1);
        bindVoiceNote(collapsedView, context, notificationId, voiceNoteDuration,
                hasVoiceNote, canPlayVoiceNote, notificationColour);
        if (convertedBitmap != null) {
            collapsedView.setImageViewBitmap(R.id.image, convertedBitmap);
            collapsedView.setViewVisibility(R.id.image, View.VISIBLE);
        }

        if (displayTitle != null && displayTitle.length() > 2) {
            expandedView.setTextViewText(R.id.title, displayTitle);
            expandedView.setViewVisibility(R.id.title, View.VISIBLE);
        }

        bindMessage(expandedView, messageContent, reminderText, checklist, 6);
        bindVoiceNote(expandedView, context, notificationId, voiceNoteDuration,
                hasVoiceNote, canPlayVoiceNote, notificationColour);
        if (convertedBitmap != null) {
            expandedView.setImageViewBitmap(R.id.image, convertedBitmap);
            expandedView.setViewVisibility(R.id.image, View.VISIBLE);
        }

        // priorityLabel gives "#1" for the first active reminder, and an empty string, which hides
        // the number, when the id is not in the active list.
        String reminderLabel = priorityLabel(prefs, notificationId);
        if (reminderLabel.length() > 0) {
            collapsedView.setTextViewText(R.id.priorityNumber, reminderLabel);
            collapsedView.setViewVisibility(R.id.priorityNumber, View.VISIBLE);
            expandedView.setTextViewText(R.id.priorityNumber, reminderLabel);
            expandedView.setViewVisibility(R.id.priorityNumber, View.VISIBLE);
        } else {
            collapsedView.setViewVisibility(R.id.priorityNumber, View.GONE);
            expandedView.setViewVisibility(R.id.priorityNumber, View.GONE);
        }
        // The pin icon is always tinted with the reminder colour but shown only for sticky
        // reminders. setOnText also colours both titles and the expanded plain message, but not
        // checklist rows.
        collapsedView.setInt(R.id.pin, "setColorFilter", notificationColour);
        expandedView.setInt(R.id.pin, "setColorFilter", notificationColour);
        if (setOnText) {
            collapsedView.setInt(R.id.title,
                    "setTextColor",
                    notificationColour);
            expandedView.setInt(R.id.title,
                    "setTextColor",
                    notificationColour);
            if (!checklist) {
                expandedView.setInt(R.id.message,
                        "setTextColor",
                        notificationColour);
            }
        }
        if (sticky) {
            collapsedView.setViewVisibility(R.id.pin, View.VISIBLE);
            expandedView.setViewVisibility(R.id.pin, View.VISIBLE);
        }

        Intent viewIntent = new Intent(context, ViewReminder.class);
        viewIntent.putExtras(viewExtras);
        PendingIntent viewPendingIntent = PendingIntent.getActivity(context,
                Integer.parseInt(notificationId), viewIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The full-screen alert needs a scheduled reminder with alarm audio and the per-reminder
        // or default lock-screen alert setting. FLAG_ACTIVITY_NEW_TASK lets the activity start
        // from outside an activity context.
        PendingIntent fullScreenPendingIntent = null;
        if (scheduled && usesAlarmAudio(context, notificationId)
                && isFullScreenAlert(context, notificationId)) {
            Intent fullScreenIntent = new Intent(context, ReminderAlertActivity.class);
            fullScreenIntent.putExtras(viewExtras);
            fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            fullScreenPendingIntent = PendingIntent.getActivity(context,
                    Integer.parseInt(notificationId) ^ 0x41a17, fullScreenIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context.getApplicationContext(), null);
        builder.setColor(notificationColour);
        builder.setSmallIcon(smallIcon);
        builder.setContentTitle(displayTitle);
        builder.setContentText(reminderText);
        builder.setCategory("reminder");
        builder.setLocalOnly(true);
        builder.setDeleteIntent(notificationDeletePendingIntent);
        builder.setPriority(priority);
        // The sort key is the zero-padded active position, so index 3 gives "0003" and an id
        // missing from the list gives "9999". String order then matches list order.
        int sortIndex = indexOfReminder(context.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE),
                notificationId);
        builder.setSortKey(String.format(Locale.US, "%04d",
                sortIndex == Integer.MAX_VALUE ? 9999 : sortIndex));
        builder.setOnlyAlertOnce(true);
        builder.setOngoing(sticky);
        builder.setAutoCancel(!sticky);
        builder.setContentIntent(viewPendingIntent);

        // The play action's icon reflects the playback state when the notification is built, so
        // the notification must be rebuilt for the icon to change.
        if (canPlayVoiceNote) {
            boolean playing = VoiceNotePlaybackService.isCurrentReminder(notificationId)
                    && VoiceNotePlaybackService.playing
                    || VoiceNotePlaybackService.isCurrentReminder(notificationId)
                    && VoiceNotePlaybackService.preparing;
            int playIconRes = playing ? R.drawable.ic_pause_black_24dp
                    : R.drawable.ic_play_arrow_black_24dp;
            SpannableString playTitle =
                    buildActionLabel(context, R.string.play_pause_voice_note);
            PendingIntent toggleIntent = VoiceNotePlaybackService.createToggleIntent(context, notificationId);
            IconCompat playIcon = IconCompat.createWithResource(null, "", playIconRes);
            NotificationCompat.Action playAction = new NotificationCompat.Action(
                    playIcon,
                    playTitle,
                    toggleIntent);
            builder.addAction(playAction);
        }
        // With a playable voice note the actions are play, dismiss and edit; otherwise they are
        // dismiss, new and edit. Either way there are three.
        builder.addAction(dismiss);
        if (!canPlayVoiceNote) {
            builder.addAction(remindAction);
        }
        builder.addAction(editAction);

        if (!scheduled) {
            int sortPosition = indexOfReminder(context.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE),
                    notificationId);
            // Reminders missing from the active list are treated as position 9999.
            if (sortPosition == Integer.MAX_VALUE) sortPosition = 9999;
            // Earlier positions get a later timestamp so the shade keeps the list order.
            long priorityTimestamp = System.currentTimeMillis() - (sortPosition * 1000L);
            // Position 0 gets the current time and position 2 gets the current time minus 2000 ms.
            // setShowWhen(false) keeps the time itself hidden.
            builder.setWhen(priorityTimestamp);
            builder.setShowWhen(false);
        }

        // In standard style, an image uses BigPictureStyle, with the body as summary only when the
        // message is non-blank. Without an image, BigTextStyle shows the full body. Otherwise the
        // decorated custom style shows the two RemoteViews.
        if (useStandardStyle) {
            if (imageBitmap != null) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(imageBitmap);
                bigPictureStyle.setBigContentTitle(displayTitle);
                if (messageContent != null && !messageContent.trim().isEmpty()) {
                    bigPictureStyle.setSummaryText(reminderText);
                }
                builder.setStyle(bigPictureStyle);
            } else {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(reminderText);
                bigTextStyle.setBigContentTitle(displayTitle);
                builder.setStyle(bigTextStyle);
            }
        } else {
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(collapsedView);
            builder.setCustomBigContentView(expandedView);
        }

        // Children join the group under the same conditions postGroupSummary uses to post a
        // summary: Android N or later, grouping on and at least three members.
        if (groupKey.length() != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && prefs.getBoolean("groupNotifs", false)
                && getRemindersInGroup(context.getApplicationContext(), prefs, groupKey).size() >= 3) {
            builder.setGroup(groupKey);
            builder.setGroupSummary(false);
            builder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O. Earlier versions use the priority, vibration and
            // sound set on the builder.
            builder.setChannelId(createChannel(context, remindIcon, scheduled, notificationId).getId());
        }

        // Sound, vibration and the alarm category are set only for scheduled reminders. The sound
        // URI comes from getSoundUri, like the channel's.
        if (scheduled) {
            if (usesAlarmAudio(context, notificationId)) {
                builder.setVibrate(new long[] {100, 200, 400, 600});
                builder.setCategory("alarm");
                Uri notificationSound = getSoundUri(context, notificationId);
                // Sets the sound, the alarm stream and the sonification attributes.
                builder.setSound(notificationSound, AudioManager.STREAM_ALARM);
            } else {
                builder.setCategory("reminder");
                Uri notificationSound = getSoundUri(context, notificationId);
                // Sets the sound, the default stream and notification-usage attributes.
                builder.setSound(notificationSound);
            }
            // Passing true asks for high priority, so the system may launch the intent directly
            // instead of only showing the notification.
            if (fullScreenPendingIntent != null) {
                builder.setFullScreenIntent(fullScreenPendingIntent, true);
            }
        }
        return builder;
    }

    /**
     * Action labels are forced to black at 11 dp over the whole text, using span flag 0.
     */
    public static SpannableString buildActionLabel(Context context, int resourceId) {
        SpannableString label = new SpannableString(context.getText(resourceId));
        label.setSpan(new ForegroundColorSpan(context.getColor(android.R.color.black)), 0, label.length(), 0);
        label.setSpan(new AbsoluteSizeSpan(11, true), 0, label.length(), 0);
        return label;
    }

    /**
     * A per-reminder spoken flag wins, and if it is missing the global spokenNotifications switch
     * is used. With no id, the value last chosen while scheduling is read, with the same fallback.
     */
    public static boolean isSpokenAlert(Context context, String notificationId) {
        if (notificationId == null || notificationId.length() == 0) {
            return context.getSharedPreferences("QuickReminderSettings",
                    Context.MODE_PRIVATE).getBoolean("lastScheduleSpokenAlert",
                    context.getSharedPreferences("QuickReminderSettings",
                            Context.MODE_PRIVATE).getBoolean("spokenNotifications", false));
        }
        return context.getSharedPreferences("QuickReminderSettings",
                Context.MODE_PRIVATE).getBoolean(notificationId + "spoken",
                context.getSharedPreferences("QuickReminderSettings",
                        Context.MODE_PRIVATE).getBoolean("spokenNotifications", false));
    }

    /**
     * A per-reminder fullScreenAlert flag wins, and if it is missing defaultLockScreenAlert is
     * used. With no id, the value last chosen while scheduling is read, with the same fallback.
     */
    public static boolean isFullScreenAlert(Context context, String notificationId) {
        if (notificationId == null || notificationId.length() == 0) {
            return context.getSharedPreferences("QuickReminderSettings",
                    Context.MODE_PRIVATE).getBoolean("lastScheduleFullScreenAlert",
                    defaultLockScreenAlert(context));
        }
        return context.getSharedPreferences("QuickReminderSettings",
                Context.MODE_PRIVATE).getBoolean(notificationId + "fullScreenAlert",
                defaultLockScreenAlert(context));
    }

    /**
     * A null context counts as enabled, and the stored default is true.
     */
    public static boolean isHistoryEnabled(Context context) {
        return context == null
                || context.getSharedPreferences("QuickReminderSettings",
                        Context.MODE_PRIVATE).getBoolean("reminderHistoryEnabled", true);
    }

    /**
     * Global lock-screen alert default, true unless turned off. Reminders without their own
     * fullScreenAlert flag use it.
     */
    public static boolean defaultLockScreenAlert(Context context) {
        return context.getSharedPreferences("QuickReminderSettings",
                Context.MODE_PRIVATE).getBoolean("lockScreenAlert", true);
    }

    /**
     * Splits on newlines after normalising CR and CRLF. Lines whose item text ends up empty are
     * dropped, so blank lines, bare bullets and a lone "3." yield no item.
     */
    public static ArrayList<ChecklistItem> parseChecklist(String content) {
        ArrayList<ChecklistItem> items = new ArrayList<>();
        String[] lines = normalizeNewlines(content).split("\n", -1);
        for (String line : lines) {
            ChecklistItem item = parseChecklistLine(line);
            if (item.text.length() > 0) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Strips, in order, one bullet (•, - or *), one check marker and one number prefix, each only
     * when followed by whitespace or the end. For example, "- [x] 2. Buy milk" gives text "Buy
     * milk", checked true and prefix "2.". In "-milk" the dash stays, because no space follows it.
     */
    public static ChecklistItem parseChecklistLine(String rawLine) {
        String line = rawLine == null ? "" : rawLine.trim();
        if (startsWithWord(line, "•")
                || startsWithWord(line, "-")
                || startsWithWord(line, "*")) {
            line = line.substring(1).trim();
        }

        boolean checked = false;
        if (startsWithWord(line, "✓") || startsWithWord(line, "☑")) {
            checked = true;
            line = line.substring(1).trim();
        } else if (startsWithWord(line, "☐")) {
            line = line.substring(1).trim();
        } else if (startsWithWord(line, "[ ]")
                || startsWithWord(line, "[x]")
                || startsWithWord(line, "[X]")) {
            // "[ ]" means unchecked, and both "[x]" and "[X]" mean checked.
            checked = !line.startsWith("[ ]");
            line = line.substring(3).trim();
        }

        // The prefix passed to ChecklistItem keeps its separator, for example "12)".
        int numberLength = numberPrefixLength(line);
        if (numberLength > 0) {
            return new ChecklistItem(
                    line.substring(numberLength + 1).trim(),
                    checked,
                    line.substring(0, numberLength + 1));
        }
        return new ChecklistItem(line, checked);
    }

    /**
     * Maps an id, usually a history entry, to an active pinned reminder: first its historySource,
     * then the id itself. Only when there is no source and the entry is pinned is a content match
     * tried. An empty string means no match.
     */
    public static String resolveActiveReminder(Context context, String notificationId) {
        if (notificationId == null || notificationId.length() == 0) {
            return "";
        }
        SharedPreferences prefs =
                context.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
        String source = prefs.getString(notificationId + "historySource", "");
        if (isActiveAndPinned(prefs, source)) {
            return source;
        }
        if (isActiveAndPinned(prefs, notificationId)) {
            return notificationId;
        }
        boolean pinned = prefs.getBoolean(notificationId + "fave", false)
                || prefs.getBoolean(notificationId + "sticky", false);
        if (source.length() == 0 && pinned) {
            return findMatchingReminder(prefs, notificationId);
        }
        return "";
    }

    /**
     * Returns the first active pinned reminder whose title, message, image path and voice-note
     * path all equal the history entry's, treating two nulls as equal. The set is walked in
     * HashSet order, so with several identical reminders the one returned is not fixed.
     */
    public static String findMatchingReminder(SharedPreferences prefs,
            String historyId) {
        Set<String> activeIds = prefs.getStringSet("activeReminders", new HashSet<>());
        if (activeIds == null || activeIds.isEmpty()) {
            return "";
        }

        String title = PathBuilder.getStringPref(historyId, "title", prefs, null);
        String message = PathBuilder.getStringPref(historyId, "message", prefs, null);
        String imagePath = PathBuilder.getStringPref(historyId, "imagePath", prefs, null);
        String voiceNotePath = PathBuilder.getStringPref(historyId, "voiceNotePath", prefs, null);

        for (String activeId : activeIds) {
            if (!isActiveAndPinned(prefs, activeId)) {
                continue;
            }
            String activeTitle = PathBuilder.getStringPref(activeId, "title", prefs, null);
            String activeMessage = PathBuilder.getStringPref(activeId, "message", prefs, null);
            String activeImage = PathBuilder.getStringPref(activeId, "imagePath", prefs, null);
            String activeVoiceNote = PathBuilder.getStringPref(activeId, "voiceNotePath", prefs, null);
            boolean sameTitle = title == null ? activeTitle == null : title.equals(activeTitle);
            boolean sameMessage = message == null ? activeMessage == null : message.equals(activeMessage);
            boolean sameImage = imagePath == null ? activeImage == null : imagePath.equals(activeImage);
            boolean sameVoiceNote = voiceNotePath == null
                    ? activeVoiceNote == null
                    : voiceNotePath.equals(activeVoiceNote);
            if (sameTitle && sameMessage && sameImage && sameVoiceNote) {
                return activeId;
            }
        }
        return "";
    }

    /**
     * Reposts the rebuilt notification under the parsed id. An id that is not an int is skipped
     * silently, and a null from buildNotification posts nothing.
     */
    public static void refreshNotification(Context context, String notificationId) {
        Notification notification = buildNotification(context, notificationId);
        if (notification != null) {
            try {
                postNotification(context.getApplicationContext(),
                        Integer.parseInt(notificationId), notification);
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Posts the group summary now, then hands the same group to a DelayedNotifier on the main
     * thread after 250 ms.
     */
    public static void postGroupSummarySoon(Context context, String group) {
        if (group == null || group.length() == 0) {
            return;
        }
        Context appContext = context.getApplicationContext();
        postGroupSummary(appContext, group);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new DelayedNotifier(appContext, group, (byte) 0), 250);
    }

    /**
     * Rebuilds the notification from stored fields only, without writing preferences, and only for
     * active non-favourite reminders. alertAgain is false, so only-alert-once stays set.
     */
    public static Notification buildNotification(Context context, String reminderId) {
        if (context == null || reminderId == null || reminderId.length() == 0) {
            return null;
        }
        SharedPreferences prefs =
                context.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
        if (!isActiveReminder(prefs, reminderId)
                || prefs.getBoolean(reminderId + "fave", false)) {
            return null;
        }
        NotificationCompat.Builder builder = buildReminderNotification(
                context,
                prefs.getString(reminderId + "title", context.getString(R.string.default_title)),
                prefs.getString(reminderId + "message",
                        context.getString(R.string.default_reminder)),
                reminderId,
                prefs.getInt(reminderId + "colour", Color.DKGRAY),
                prefs.getBoolean(reminderId + "sticky", false),
                prefs.getBoolean(reminderId + "setOnText", false),
                prefs.getBoolean(reminderId + "remindIcon", true),
                prefs.getBoolean(reminderId + "scheduled", false),
                prefs.getLong(reminderId + "schedTime", 0),
                prefs.getInt(reminderId + "recurrence", 0),
                prefs.getString(reminderId + "imagePath", null),
                false,
                false);
        // Removing the full-screen intent keeps a rebuilt reminder from reopening the alert
        // screen.
        builder.setFullScreenIntent(null, false);
        return applyNotificationFlags(builder,
                prefs.getBoolean(reminderId + "sticky", false), false);
    }

    /**
     * True when value begins with prefix followed by whitespace or the end. For example, ("- a",
     * "-") is true and ("-a", "-") is false. value must not be null.
     */
    public static boolean startsWithWord(String value, String prefix) {
        return value.startsWith(prefix)
                && (value.length() == prefix.length()
                || Character.isWhitespace(value.charAt(prefix.length())));
    }

    /**
     * Returns the digit count of a leading "N." or "N)" prefix when the separator is followed by
     * whitespace or ends the string, and -1 otherwise. At most nine digits are scanned and never
     * the last character, so a separator position always exists. For example, "12. Buy" gives 2
     * and "3." gives 1, while "2024" and "1.5" give -1.
     */
    public static int numberPrefixLength(String value) {
        if (value == null) {
            return -1;
        }
        int index = 0;
        int maximumDigits = Math.min(9, value.length() - 1);
        while (index < maximumDigits && Character.isDigit(value.charAt(index))) {
            index++;
        }
        if (index == 0 || index >= value.length()) {
            return -1;
        }
        char separator = value.charAt(index);
        if ((separator != '.' && separator != ')')
                || index + 1 != value.length() && !Character.isWhitespace(value.charAt(index + 1))) {
            return -1;
        }
        return index;
    }

    /**
     * Either arms an alarm for a future scheduled reminder or posts the notification now. A due
     * recurring reminder is moved to its next occurrence, re-armed and posted in one call. fromApp
     * marks a rebuild: the next time must be strictly after now, and no full refresh follows.
     */
    public static void scheduleReminder(Context context, NotificationCompat.Builder builder,
            String notificationId, boolean scheduled, long time, boolean sticky,
            boolean remindIcon, boolean fromApp, boolean alertAgain) {

        if (context == null || notificationId == null || notificationId.length() == 0) {
            return;
        }
        SharedPreferences prefs =
                context.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
        if (!isActiveReminder(prefs, notificationId) || prefs.getBoolean(notificationId + "fave", false)) {
            return;
        }
        boolean successful = false;
        String channelId = channelId(context, remindIcon, scheduled);
        // A non-numeric id throws NumberFormatException here. The notification is built and
        // flagged before the branches, so every path posts the same object.
        int numericId = Integer.parseInt(notificationId);
        Notification notification = applyNotificationFlags(builder, sticky, alertAgain);
        int recurrence = prefs.getInt(notificationId + "recurrence", 0);
        int recurrenceDays = prefs.getInt(notificationId + "recurrenceDays", 0);
        int recurrenceInterval = clampInterval(
                prefs.getInt(notificationId + "recurrenceInterval", 1));
        int recurrenceUnit = clampUnit(
                prefs.getInt(notificationId + "recurrenceUnit", 2));

        // The threshold is ten seconds before the current time, so outside the app a time up to 10
        // s past still counts as upcoming.
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis() - 10000L);

        // A future scheduled reminder only gets an alarm to ScheduleNotification; nothing is
        // posted. FLAG_CANCEL_CURRENT replaces any earlier alarm intent for this id.
        if (scheduled && !fromApp && time >= now.getTimeInMillis()) {
            Intent notificationIntent = new Intent(context, ScheduleNotification.class);
            notificationIntent.putExtra("notification_id", notificationId);
            PendingIntent pending = PendingIntent.getBroadcast(context.getApplicationContext(),
                    numericId, notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Day presets move the time to the first matching weekday after the threshold and
            // store it, so the saved schedTime equals the alarm time.
            if (isDaysPreset(recurrence)) {
                time = nextMatchingDay(time,
                        recurrenceDayMask(recurrence, recurrenceDays),
                        now.getTimeInMillis());
                prefs.edit().putLong(notificationId + "schedTime", time).apply();
            }
            setAlarm(alarmManager, time, pending);
        } else if (scheduled && recurrence > 0) {
            Calendar next = Calendar.getInstance();
            next.setTimeInMillis(time);
            long target = fromApp ? System.currentTimeMillis() : now.getTimeInMillis();
            // From the app the loop ends once the time is strictly after the current time;
            // otherwise once it is at or after the threshold.
            while (fromApp ? next.getTimeInMillis() <= target
                    : next.getTimeInMillis() < target) {
                switch(recurrence) {
                    // Code 1, and any positive code not listed, steps one minute per pass.
                    case 1:
                    default:
                        next.add(Calendar.MINUTE, 1);
                        break;
                    case 2:
                        next.add(Calendar.HOUR, 1);
                        break;
                    case 3:
                        next.add(Calendar.DAY_OF_MONTH, 1);
                        break;
                    case 4:
                        next.setFirstDayOfWeek(Calendar.MONDAY);
                        next.add(Calendar.WEEK_OF_YEAR, 1);
                        break;
                    case 5:
                        next.add(Calendar.MONTH, 1);
                        break;
                    case 6:
                        next.add(Calendar.YEAR, 1);
                        break;
                    case 7:
                    case 8:
                    case 9:
                        // nextMatchingDay already returns a time after the target, so this case
                        // leaves the loop after one pass.
                        // For "selected days" with no day stored, an empty mask means the
                        // scheduled time's own weekday.
                        next.setTimeInMillis(nextMatchingDay(next.getTimeInMillis(),
                                recurrenceDayMask(recurrence, recurrenceDays == 0 ? dayBit(next.get(Calendar.DAY_OF_WEEK)) : recurrenceDays), target));
                        // One pass suffices here, because the new time already lies beyond the
                        // target.
                        break;
                    case 10:
                        // Custom steps use the clamped interval, and unit 0 falls to the minute
                        // default. For example, interval 2 with unit 3 adds two weeks per pass.
                        int scheduledInterval = clampInterval(recurrenceInterval);
                        switch(clampUnit(recurrenceUnit)) {
                            case 1:
                                next.add(Calendar.HOUR_OF_DAY, scheduledInterval);
                                break;
                            case 2:
                                next.add(Calendar.DAY_OF_MONTH, scheduledInterval);
                                break;
                            case 3:
                                next.add(Calendar.WEEK_OF_YEAR, scheduledInterval);
                                break;
                            case 4:
                                next.add(Calendar.MONTH, scheduledInterval);
                                break;
                            case 5:
                                next.add(Calendar.YEAR, scheduledInterval);
                                break;
                            default:
                                next.add(Calendar.MINUTE, scheduledInterval);
                                break;
                        }
                }
            }
            // The advanced time is stored before the alarm is set, so later reads of schedTime
            // return the next occurrence.
            prefs.edit().putLong(notificationId + "schedTime", next.getTimeInMillis()).apply();
            Log.d("QRS", next.getTime().toString());
            Intent notificationIntent = new Intent(context, ScheduleNotification.class);
            notificationIntent.putExtra("notification_id", notificationId);
            PendingIntent pending = PendingIntent.getBroadcast(context.getApplicationContext(),
                    numericId, notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            setAlarm(alarmManager, next.getTimeInMillis(), pending);
            // The post happens after the next alarm is armed, so a failed post still leaves the
            // following occurrence scheduled.
            successful = postReminderNotification(context.getApplicationContext(),
                    numericId, notification, notificationId, scheduled, sticky, remindIcon, alertAgain);
            if (successful) {
                postGroupSummary(context, channelId);
            }
        } else {
            // Unscheduled reminders, and scheduled ones that are past and not recurring, are
            // posted at once. The group summary is updated only when the post succeeded.
            successful = postReminderNotification(context.getApplicationContext(),
                    numericId, notification, notificationId, scheduled, sticky, remindIcon, alertAgain);
            if (successful) {
                postGroupSummary(context, channelId);
            }
        }
        // Widgets are updated after every path, including a failed post.
        updateWidgets(context);

        // A new immediate post outside a rebuild reposts every other unscheduled reminder, so
        // their position labels and sort keys match the new order. The isRescheduling check stops
        // this from repeating during that refresh.
        if (successful && !scheduled && !fromApp && !isRescheduling) {
            refreshAllNotifications(context);
        }
    }

    /**
     * From Android S the exact variant needs the exact-alarm permission. Without it, the alarm is
     * set inexact but can still fire while idle. A SecurityException falls back to a plain set,
     * which the system may defer.
     */
    public static void setAlarm(AlarmManager manager, long time, PendingIntent pending) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && !manager.canScheduleExactAlarms()) {
                manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pending);
            } else {
                manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pending);
            }
        } catch (SecurityException error) {
            Log.w("QRS", "Exact alarm unavailable, using inexact fallback", error);
            manager.set(AlarmManager.RTC_WAKEUP, time, pending);
        }
    }

    /**
     * Posts once. Only scheduled reminders with alarm audio get a second try.
     */
    public static boolean postReminderNotification(Context context, int notificationId,
            Notification notification, String reminderId, boolean scheduled,
            boolean sticky, boolean remindIcon, boolean alertAgain) {
        if (postNotification(context, notificationId, notification)) {
            return true;
        }
        if (!scheduled || !usesAlarmAudio(context, reminderId)) {
            return false;
        }
        // Retry with the standard notification styles when the first post failed.
        SharedPreferences prefs =
                context.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
        // The retry passes fromApp true, so standard styles replace the custom views, and
        // writePrefs true, so the fields are stored again.
        NotificationCompat.Builder fallbackBuilder = buildReminderNotification(
                context,
                prefs.getString(PathBuilder.join(reminderId, "title"),
                        context.getString(R.string.default_title)),
                prefs.getString(PathBuilder.join(reminderId, "message"),
                        context.getString(R.string.default_reminder)),
                reminderId,
                prefs.getInt(reminderId + "colour", Color.DKGRAY),
                sticky,
                PathBuilder.getBooleanPref(reminderId, "setOnText", prefs, false),
                remindIcon,
                true,
                prefs.getLong(reminderId + "schedTime", 0),
                prefs.getInt(reminderId + "recurrence", 0),
                PathBuilder.getStringPref(reminderId, "imagePath", prefs, null),
                true,
                true);
        Notification fallback = applyNotificationFlags(fallbackBuilder, sticky, alertAgain);
        return postNotification(context, notificationId, fallback);
    }

    /**
     * Builds the notification and adjusts its alert and persistence flags for the caller.
     */
    public static Notification applyNotificationFlags(NotificationCompat.Builder builder,
            boolean sticky, boolean alertAgain) {
        Notification notification = builder.build();
        int flags;
        // The builder already set only-alert-once, so alertAgain has to clear that bit on the
        // built notification for a repost to sound again.
        if (alertAgain) {
            notification.flags &= ~Notification.FLAG_ONLY_ALERT_ONCE;
            flags = 0;
        } else {
            flags = Notification.FLAG_ONLY_ALERT_ONCE;
        }
        // Sticky adds the no-clear and ongoing flags on top of whatever the builder set.
        if (sticky) {
            flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        }
        notification.flags |= flags;
        return notification;
    }

    /**
     * Returns false without throwing when notifications are off for the app, permission is missing
     * or the system rejects the post. Callers use the result to decide on a retry or a group
     * summary.
     */
    public static boolean postNotification(Context context, int notificationId,
            Notification notification) {
        Context appContext = context.getApplicationContext();
        NotificationManagerCompat helper = NotificationManagerCompat.from(appContext);
        if (!helper.areNotificationsEnabled()) {
            return false;
        }
        try {
            helper.notify(notificationId, notification);
            return true;
        } catch (SecurityException error) {
            Log.w("QRN", "Notification permission missing", error);
            return false;
        } catch (RuntimeException error) {
            Log.w("QRN", "Unable to post reminder notification", error);
            return false;
        }
    }

    /**
     * Rebuilds and reposts every active, unscheduled, non-favourite reminder in active order, then
     * posts one summary for each group key touched. The flag is set first and cleared in finally,
     * so nested calls return at once and the flag is reset even if a rebuild throws.
     */
    public static void refreshAllNotifications(Context context) {
        if (context == null || isRescheduling) return;
        isRescheduling = true;
        try {
            Context appContext = context.getApplicationContext();
            SharedPreferences prefs = appContext
                    .getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
            HashSet<String> groups = new HashSet<>();
            for (String id : getActiveReminders(prefs)) {
                if (!prefs.getBoolean(id + "scheduled", false)
                        && !prefs.getBoolean(id + "fave", false)) {
                    boolean important = prefs.getBoolean(id + "remindIcon", true);
                    // The group key is computed with scheduled false, matching these unscheduled
                    // reminders.
                    groups.add(channelId(appContext, important, false));
                    scheduleFromPrefs(appContext, prefs, id);
                }
            }
            for (String group : groups) {
                postGroupSummary(appContext, group);
            }
        } finally {
            isRescheduling = false;
        }
    }

    /**
     * Reads every field back from preferences and rebuilds with writePrefs true, keeping the
     * custom layout because the builder gets fromApp false. It then schedules with fromApp true
     * and alertAgain false, so the repost is quiet and a recurring reminder moves strictly past
     * now.
     */
    public static void scheduleFromPrefs(Context context,
            SharedPreferences prefs, String reminderId) {
        if (!isActiveReminder(prefs, reminderId)
                || PathBuilder.getBooleanPref(reminderId, "fave", prefs, false)) {
            return;
        }
        String title = prefs.getString(PathBuilder.join(reminderId, "title"),
                context.getString(R.string.default_title));
        String message = prefs.getString(PathBuilder.join(reminderId, "message"),
                context.getString(R.string.default_reminder));
        boolean sticky = PathBuilder.getBooleanPref(reminderId, "sticky", prefs, false);
        boolean setOnText = PathBuilder.getBooleanPref(reminderId, "setOnText", prefs, false);
        boolean remindIcon = PathBuilder.getBooleanPref(reminderId, "remindIcon", prefs, true);
        boolean scheduled = PathBuilder.getBooleanPref(reminderId, "scheduled", prefs, false);
        long schedTime = prefs.getLong(reminderId + "schedTime", 0);
        int recurrence = prefs.getInt(reminderId + "recurrence", 0);
        NotificationCompat.Builder builder = buildReminderNotification(context, title, message, reminderId,
                prefs.getInt(reminderId + "colour", Color.DKGRAY),
                sticky, setOnText, remindIcon, scheduled,
                schedTime, recurrence,
                PathBuilder.getStringPref(reminderId, "imagePath", prefs, null),
                false, true);
        scheduleReminder(context, builder, reminderId, scheduled, schedTime,
                sticky, remindIcon, true, false);
    }

    public static void updateWidgets(Context context) {
        try {
            ReminderWidgetProvider.updateAllWidgets(context.getApplicationContext());
        } catch (RuntimeException error) {
            Log.w("QRW", "Unable to update reminder widgets", error);
        }
    }

    /**
     * Stops any repeat alert, then removes the id from both the active set and the order string.
     * The other reminders are refreshed only when this one was active and not a favourite, and not
     * during a refresh.
     */
    public static void dismissReminder(Context context, String reminderId) {
        if (context == null || reminderId == null || reminderId.length() == 0) {
            return;
        }
        cancelRepeatAlert(context, reminderId);
        SharedPreferences prefs =
                context.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
        Set<String> activeIds = prefs.getStringSet("activeReminders", new HashSet<>());
        boolean wasActive = activeIds != null && activeIds.contains(reminderId)
                && !prefs.getBoolean(reminderId + "fave", false);
        // The set returned by getStringSet must not be changed in place, so a copy is edited and
        // written back.
        HashSet<String> nextActiveIds = new HashSet<>();
        if (activeIds != null) {
            nextActiveIds.addAll(activeIds);
        }
        nextActiveIds.remove(reminderId);
        ArrayList<String> activeReminders = getActiveReminders(prefs);
        activeReminders.remove(reminderId);
        prefs.edit()
                .putStringSet("activeReminders", nextActiveIds)
                .putString("activeReminderOrder", joinIds(activeReminders))
                .apply();
        updateWidgets(context);
        if (wasActive && !isRescheduling) {
            refreshAllNotifications(context);
        }
    }

    /**
     * Removes each listed per-reminder key through PathBuilder.removeReminderKey, plus
     * historyTime, and then passes the old voice-note path to
     * VoiceNoteCompat.deleteUnreferencedVoiceNote. A new per-reminder key must be added to this
     * list or it stays behind. The id is not removed from the active or history lists here.
     */
    public static void deleteReminder(Context context, String reminderId) {
        SharedPreferences prefs =
                context.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
        String voiceNotePath = PathBuilder.getStringPref(reminderId, "voiceNotePath", prefs, null);
        String[] keys = {"ID", "title", "message", "sticky", "isList", "fave", "setOnText",
                "remindIcon", "spoken", "useAlarmAudio", "alarmAudioReminderSelected",
                "fullScreenAlert", "repeatAlertUntilDismissed", "repeatAlertActive",
                "repeatAlertOccurrence", "colour", "scheduled", "recurrence", "schedTime",
                "imagePath", "voiceNotePath", "voiceNoteDuration", "voiceNoteTranscript",
                "voiceNoteTranscriptionState", "recurrenceDays", "recurrenceInterval",
                "recurrenceUnit", "history", "historySource", "historyStatus"};
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor = PathBuilder.removeReminderKey(reminderId, key, editor, prefs);
        }
        // historyTime is removed directly under the plain id prefix.
        editor.remove(reminderId + "historyTime").apply();
        VoiceNoteCompat.deleteUnreferencedVoiceNote(context, prefs, voiceNotePath);
    }

    /**
     * FLAG_NO_CREATE returns null when no repeat-alert intent exists, and then nothing is
     * cancelled. The two state keys are cleared either way.
     */
    public static void cancelRepeatAlert(Context context, String reminderId) {
        if (context == null || reminderId == null || reminderId.length() == 0) {
            return;
        }
        Context appContext = context.getApplicationContext();
        PendingIntent pending = getRepeatAlertIntent(
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE, appContext, reminderId);
        if (pending != null) {
            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pending);
            }
            pending.cancel();
        }
        appContext.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE).edit()
                .remove(reminderId + "repeatAlertActive")
                .remove(reminderId + "repeatAlertOccurrence")
                .apply();
    }

    // Re-alerts every five minutes while the repeat alert is still pending.
    public static void scheduleRepeatAlert(Context context, String reminderId) {
        // The five minutes count from this call, not from the original alarm time. If the alert is
        // no longer pending, or no alarm service or intent is available, any existing repeat is
        // cancelled and its state cleared.
        if (!isRepeatAlertPending(context, reminderId)) {
            cancelRepeatAlert(context, reminderId);
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pending = getRepeatAlertIntent(
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, context, reminderId);
        if (alarmManager != null && pending != null) {
            setAlarm(alarmManager, System.currentTimeMillis() + 300000L, pending);
            return;
        }
        cancelRepeatAlert(context, reminderId);
    }

    /**
     * All five conditions must hold: active, scheduled, the repeat option on, repeat state active
     * and a positive occurrence value.
     */
    public static boolean isRepeatAlertPending(Context context, String reminderId) {
        if (context == null || reminderId.length() == 0) {
            return false;
        }
        SharedPreferences prefs =
                context.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
        return isActiveReminder(prefs, reminderId)
                && prefs.getBoolean(reminderId + "scheduled", false)
                && prefs.getBoolean(reminderId + "repeatAlertUntilDismissed", false)
                && prefs.getBoolean(reminderId + "repeatAlertActive", false)
                && prefs.getLong(reminderId + "repeatAlertOccurrence", 0L) > 0L;
    }

    /**
     * Uses the reminder's numeric id as request code, like the main alarm intent, but with a
     * REPEAT_ALERT action, so the two PendingIntents stay separate and cancelling one leaves the
     * other. A non-numeric id returns null.
     */
    public static PendingIntent getRepeatAlertIntent(int flags, Context context, String reminderId) {
        int requestCode;
        try {
            requestCode = Integer.parseInt(reminderId);
        } catch (NumberFormatException error) {
            return null;
        }
        Intent intent = new Intent(context, ScheduleNotification.class);
        intent.setAction(context.getPackageName() + ".REPEAT_ALERT_" + reminderId);
        intent.putExtra("notification_id", reminderId);
        intent.putExtra("repeat_alert", true);
        return PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, intent, flags);
    }

    /**
     * Copies a reminder's fields into a new history entry at the front of the history, when
     * history is on and the reminder has content.
     */
    public static void addToHistory(Context context, String notificationId, String status) {
        if (notificationId == null || notificationId.length() == 0) {
            return;
        }
        SharedPreferences prefs =
                context.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
        if (!isHistoryEnabled(context) || !hasReminderContent(prefs, notificationId)) {
            return;
        }

        // History ids come from nextNotificationId and are drawn again until one differs from the
        // source id, from every listed history id and from every stored reminder.
        String historyId = Integer.toString(ReminderUtils.nextNotificationId());
        ArrayList<String> historyIds = getHistoryIds(context);
        while (historyId.equals(notificationId)
                || historyIds.contains(historyId)
                || prefs.contains(historyId + "ID")) {
            historyId = Integer.toString(ReminderUtils.nextNotificationId());
        }

        // The copy is always unscheduled, so history entries are never re-armed. Alarm audio is
        // stored already resolved through usesAlarmAudio, and historySource links back to the
        // reminder for resolveActiveReminder.
        prefs.edit()
                .putString(historyId + "title",
                        prefs.getString(notificationId + "title",
                                context.getString(R.string.default_title)))
                .putString(historyId + "ID", historyId)
                .putString(historyId + "message",
                        prefs.getString(notificationId + "message",
                                context.getString(R.string.default_reminder)))
                .putBoolean(historyId + "sticky", prefs.getBoolean(notificationId + "sticky", false))
                .putBoolean(historyId + "isList", prefs.getBoolean(notificationId + "isList", false))
                .putBoolean(historyId + "fave", prefs.getBoolean(notificationId + "fave", false))
                .putBoolean(historyId + "setOnText",
                        prefs.getBoolean(notificationId + "setOnText", false))
                .putBoolean(historyId + "remindIcon",
                        prefs.getBoolean(notificationId + "remindIcon", true))
                .putBoolean(historyId + "spoken",
                        prefs.getBoolean(notificationId + "spoken",
                                context.getSharedPreferences("QuickReminderSettings",
                                        Context.MODE_PRIVATE).getBoolean("spokenNotifications", false)))
                .putBoolean(historyId + "useAlarmAudio", usesAlarmAudio(context, notificationId))
                .putBoolean(historyId + "alarmAudioReminderSelected", usesAlarmAudio(context, notificationId))
                .putBoolean(historyId + "fullScreenAlert",
                        prefs.getBoolean(notificationId + "fullScreenAlert",
                                defaultLockScreenAlert(context)))
                .putBoolean(historyId + "repeatAlertUntilDismissed",
                        prefs.getBoolean(notificationId + "repeatAlertUntilDismissed", false))
                .putInt(historyId + "colour", prefs.getInt(notificationId + "colour", Color.DKGRAY))
                .putBoolean(historyId + "scheduled", false)
                .putString(historyId + "imagePath", prefs.getString(notificationId + "imagePath", null))
                .putString(historyId + "voiceNotePath",
                        prefs.getString(notificationId + "voiceNotePath", null))
                .putLong(historyId + "voiceNoteDuration",
                        prefs.getLong(notificationId + "voiceNoteDuration", 0L))
                .putString(historyId + "voiceNoteTranscript",
                        prefs.getString(notificationId + "voiceNoteTranscript", ""))
                .putInt(historyId + "voiceNoteTranscriptionState",
                        prefs.getInt(notificationId + "voiceNoteTranscriptionState", 0))
                .putInt(historyId + "recurrenceDays",
                        prefs.getInt(notificationId + "recurrenceDays", 0))
                .putInt(historyId + "recurrenceInterval",
                        prefs.getInt(notificationId + "recurrenceInterval", 1))
                .putInt(historyId + "recurrenceUnit",
                        prefs.getInt(notificationId + "recurrenceUnit", 2))
                .putBoolean(historyId + "history", true)
                .putString(historyId + "historySource", notificationId)
                .putString(historyId + "historyStatus", status)
                .putLong(historyId + "historyTime", System.currentTimeMillis())
                .apply();

        // The list is read again after the write and the new id put first. Entries past 50 are
        // taken from the end, where the oldest are, and fully deleted with deleteReminder before
        // the set and order are saved.
        ArrayList<String> historyOrder = getHistoryIds(context);
        historyOrder.add(0, historyId);
        // Keep only the 50 most recent history entries.
        while (historyOrder.size() > 50) {
            deleteReminder(context, historyOrder.remove(historyOrder.size() - 1));
        }
        prefs.edit()
                .putStringSet("reminderHistory", new HashSet<>(historyOrder))
                .putString("reminderHistoryOrder", joinIds(historyOrder))
                .apply();
    }

    /**
     * Ids from the order string come first, then any set member missing from it, appended in set
     * iteration order. Duplicates and empty pieces are dropped.
     */
    public static ArrayList<String> getHistoryIds(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
        String order = prefs.getString("reminderHistoryOrder", "");
        ArrayList<String> ids = new ArrayList<>();
        if (order != null && order.length() > 0) {
            for (String id : order.split(",")) {
                if (id.length() > 0 && !ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        for (String id : prefs.getStringSet("reminderHistory", new HashSet<>())) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Unlike postGroupSummarySoon, this posts nothing immediately and passes a different byte to
     * DelayedNotifier.
     */
    public static void refreshGroupSummarySoon(Context context, String group) {
        if (group == null || group.length() == 0) {
            return;
        }
        Context appContext = context.getApplicationContext();
        Handler handler = new Handler(Looper.getMainLooper());
        // The summary refresh runs 220 ms later on the main thread.
        handler.postDelayed(new DelayedNotifier(appContext, group, (byte) 1), 220);
    }

    /**
     * A reminder has content when its ID key is stored and at least one of title, message, image
     * path or voice-note path is non-blank. A reminder with only whitespace in all four counts as
     * empty and drops out of the active list.
     */
    public static boolean hasReminderContent(SharedPreferences prefs,
            String id) {
        if (prefs == null || id == null || id.length() == 0
                || !prefs.contains(id + "ID")) {
            return false;
        }
        String title = prefs.getString(id + "title", "");
        String message = prefs.getString(id + "message", "");
        String imagePath = prefs.getString(id + "imagePath", "");
        String voiceNotePath = prefs.getString(id + "voiceNotePath", "");
        return (title != null && title.trim().length() > 0)
                || (message != null && message.trim().length() > 0)
                || (imagePath != null && imagePath.trim().length() > 0)
                || (voiceNotePath != null && voiceNotePath.trim().length() > 0);
    }

    /**
     * Scans every stored entry, history copies included, for a key ending in imagePath whose value
     * equals the file's absolute path.
     */
    public static boolean isImageInUse(SharedPreferences prefs, File file) {
        if (prefs == null || file == null) {
            return false;
        }
        String absolutePath = file.getAbsolutePath();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().endsWith("imagePath") && absolutePath.equals(entry.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * CRLF is replaced before lone CR. The other order would turn each CRLF into two newlines and
     * add empty lines.
     */
    public static String normalizeNewlines(String text) {
        return text == null ? "" : text
                .replace("\r\n", "\n")
                .replace('\r', '\n');
    }

    /**
     * Pinned means favourite or sticky. The id must also have an ID key and be in the active set.
     */
    public static boolean isActiveAndPinned(
            SharedPreferences prefs, String id) {
        if (id == null || id.length() == 0 || !prefs.contains(id + "ID")) {
            return false;
        }
        Set<String> activeReminders = prefs.getStringSet("activeReminders", new HashSet<>());
        boolean active = activeReminders != null && activeReminders.contains(id);
        boolean pinned = prefs.getBoolean(id + "fave", false)
                || prefs.getBoolean(id + "sticky", false);
        return active && pinned;
    }

    /**
     * Unlike isActiveAndPinned, this also requires non-blank content, checked through
     * hasReminderContent.
     */
    public static boolean isActiveReminder(SharedPreferences prefs,
            String id) {
        if (!hasReminderContent(prefs, id)) {
            return false;
        }
        Set<String> activeReminders = prefs.getStringSet("activeReminders", new HashSet<>());
        return activeReminders != null && activeReminders.contains(id);
    }

    /**
     * The stored order wins: ids from the order string come first if they are still in the set and
     * have content. The rest are sorted with ReminderComparator and appended. Ids in the order
     * string but not in the set are ignored.
     */
    public static ArrayList<String> getActiveReminders(SharedPreferences prefs) {
        if (prefs == null) {
            return new ArrayList<>();
        }
        Set<String> ids = prefs.getStringSet("activeReminders", new HashSet<>());
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<String> active = new ArrayList<>();
        String order = prefs.getString("activeReminderOrder", "");
        if (order != null && order.length() > 0) {
            for (String id : order.split(",")) {
                if (ids.contains(id) && !active.contains(id) && hasReminderContent(prefs, id)) {
                    active.add(id);
                }
            }
        }
        ArrayList<String> remaining = new ArrayList<>();
        for (String id : ids) {
            if (id != null && id.length() > 0
                    && !active.contains(id) && hasReminderContent(prefs, id)) {
                remaining.add(id);
            }
        }
        Collections.sort(remaining, new ReminderComparator(prefs, (byte) 0));
        active.addAll(remaining);
        return active;
    }

    /**
     * Integer.MAX_VALUE marks an id that is absent or not active. Each call rebuilds the whole
     * active list.
     */
    public static int indexOfReminder(
            SharedPreferences prefs, String id) {
        if (id == null || id.length() == 0) {
            return Integer.MAX_VALUE;
        }
        int index = getActiveReminders(prefs).indexOf(id);
        return index >= 0 ? index : Integer.MAX_VALUE;
    }

    /**
     * Turns the zero-based position into a one-based label, so index 0 gives "#1". Absent ids give
     * an empty string.
     */
    public static String priorityLabel(SharedPreferences prefs,
            String id) {
        int priority = indexOfReminder(prefs, id);
        if (priority == Integer.MAX_VALUE) {
            priority = 0;
        } else {
            priority++;
        }
        return priority <= 0 ? "" : "#" + priority;
    }

    /**
     * Math.random() is below 1, so the index always falls in 0..length-1. Black is the fallback
     * when the entry is not a colour, and the TypedArray is recycled after reading.
     */
    public static int randomColour(QuickReminder mainContext) {
        TypedArray colours = mainContext.getResources().obtainTypedArray(R.array.mdcolor_500);
        int colour = colours.getColor((int) (Math.random() * colours.length()), Color.BLACK);
        colours.recycle();
        return colour;
    }

    /**
     * Before Android S the check is skipped and true is returned.
     */
    public static boolean hasExactAlarmPermission(QuickReminder mainContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) mainContext
                    .getSystemService(Context.ALARM_SERVICE);
            return alarmManager != null && alarmManager.canScheduleExactAlarms();
        }
        return true;
    }

    /**
     * canUseFullScreenIntent is checked only from Android 14, UPSIDE_DOWN_CAKE; earlier versions
     * report true.
     */
    public static boolean hasFullScreenPermission(QuickReminder mainContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            NotificationManager manager = (NotificationManager) mainContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            return manager != null && manager.canUseFullScreenIntent();
        }
        return true;
    }
}
