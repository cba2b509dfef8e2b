/*
 * Three static helpers over the "QuickReminderSettings" preferences, where each reminder's fields
 * sit under its id plus a field suffix. loadReminders reads those fields into card entries for the
 * ids ReminderUtils reports as active and pinned. rescheduleAfterRestore reads the same fields for
 * every active id, rebuilds each notification and hands it to ReminderUtils.scheduleReminder.
 * prepare only sizes an editor dialog's window, and the helpers share no state beyond the
 * preferences file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

import galrotix.quickreminder.R;

public final class DialogHelper {
    /** The widget's cards: the saved and pinned active reminders, in the user's order. */
    public static ArrayList<ReminderEntry> loadReminders(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
        ArrayList<ReminderEntry> entries = new ArrayList<>();
        for (String id : ReminderUtils.getActiveReminders(prefs)) {
            // Ids that are active but not pinned are skipped, so the list keeps
            // getActiveReminders' order without them; with no active ids it comes back empty.
            if (!ReminderUtils.isActiveAndPinned(prefs, id)) continue;
            ReminderEntry entry = new ReminderEntry();
            entry.id = id;
            entry.title = prefs.getString(id + "title", "");
            entry.messageContent = prefs.getString(id + "message", "");
            entry.checklist = prefs.getBoolean(id + "isList", false);
            // Checklist reminders keep the raw stored text in messageContent and show the
            // ReminderUtils.checklistToText form; plain notes show the stored text as it is.
            entry.message = entry.checklist
                    ? ReminderUtils.checklistToText(entry.messageContent)
                    : entry.messageContent;
            // A reminder with no stored colour falls back to dark grey, the same default
            // rescheduleAfterRestore uses.
            entry.color = prefs.getInt(id + "colour", Color.DKGRAY);
            entry.priority = ReminderUtils.priorityLabel(prefs, id);
            entry.imagePath = prefs.getString(id + "imagePath", null);
            entry.alarmOn = prefs.getBoolean(id + "scheduled", false);
            entry.saved = prefs.getBoolean(id + "fave", false);
            // Alarms show their time; other cards show no status.
            entry.status = entry.alarmOn
                    ? DateUtils.formatDateTime(context, prefs.getLong(id + "schedTime", 0),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH)
                    : "";
            entries.add(entry);
        }
        return entries;
    }

    /**
     * Re-arms the alarm or re-posts the notification of every active reminder, as after a boot or
     * a restore (alarms and notifications are not part of the restored data).
     */
    public static void rescheduleAfterRestore(Context context) {
        Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
        for (String id : ReminderUtils.getActiveReminders(prefs)) {
            boolean sticky = prefs.getBoolean(id + "sticky", false);
            // Unlike the other flags, remindIcon defaults to true when its key is missing.
            boolean remindIcon = prefs.getBoolean(id + "remindIcon", true);
            boolean scheduled = prefs.getBoolean(id + "scheduled", false);
            long time = prefs.getLong(id + "schedTime", 0L);
            // A missing title or message falls back to the app's default strings, and a missing
            // recurrence to 0.
            NotificationCompat.Builder notification = ReminderUtils.buildReminderNotification(app,
                    prefs.getString(id + "title", app.getString(R.string.default_title)),
                    prefs.getString(id + "message", app.getString(R.string.default_reminder)),
                    id, prefs.getInt(id + "colour", Color.DKGRAY), sticky,
                    prefs.getBoolean(id + "setOnText", false), remindIcon, scheduled, time,
                    prefs.getInt(id + "recurrence", 0), prefs.getString(id + "imagePath", null), false, true);
            // The scheduled, time, sticky and remindIcon values given to the builder are passed
            // again, so the scheduling matches the notification just built.
            ReminderUtils.scheduleReminder(app, notification, id, scheduled, time, sticky, remindIcon, false, false);
        }
    }

    /** The shown text editor takes the screen's width and shrinks above the keyboard. */
    public static void prepare(ExpandedDialog dialog) {
        android.view.Window window = dialog.getWindow();
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
