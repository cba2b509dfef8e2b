/*
 * Restores reminders when this broadcast arrives. Below Android 8.0 it rebuilds each active
 * reminder's notification from its stored settings in QuickReminderSettings and passes it to
 * scheduleReminder inside the receiver. From 8.0 on it instead queues RestartIntentService as job
 * 30754, which calls DialogHelper.rescheduleAfterRestore.
 */
package galrotix.quickreminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.PathBuilder;
import unnamed.ReminderUtils;

public class StartService extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ArrayList<String> ids = ReminderUtils.getActiveReminders(prefs);
            if (!ids.isEmpty()) {
                Iterator<String> iterator = ids.iterator();
                while (iterator.hasNext()) {
                    String id = iterator.next();
                    // Ids from the active list are checked again with isActiveReminder before
                    // being restored.
                    if (ReminderUtils.isActiveReminder(prefs, id)) {
                        String defaultTitle = context.getString(R.string.default_title);
                        String defaultMessage = context.getString(R.string.default_reminder);
                        String title = prefs.getString(PathBuilder.join(id, "title"), defaultTitle);
                        String message = prefs.getString(PathBuilder.join(id, "message"), defaultMessage);
                        // Here sticky, remindIcon, scheduled and setOnText default to false when
                        // not stored, while the title and message fall back to resource strings.
                        boolean sticky = PathBuilder.getBooleanPref(id, "sticky", prefs, false);
                        boolean remindIcon = PathBuilder.getBooleanPref(id, "remindIcon", prefs, false);
                        int colour = prefs.getInt(id + "colour", Color.DKGRAY);
                        int recurrence = prefs.getInt(id + "recurrence", 0);
                        boolean scheduled = PathBuilder.getBooleanPref(id, "scheduled", prefs, false);
                        long time = prefs.getLong(id + "schedTime", 0L);
                        boolean setOnText = PathBuilder.getBooleanPref(id, "setOnText", prefs, false);
                        String imagePath = PathBuilder.getStringPref(id, "imagePath", prefs, null);
                        NotificationCompat.Builder builder = ReminderUtils.buildReminderNotification(context.getApplicationContext(), title, message, id, colour, sticky, setOnText, remindIcon, scheduled, time, recurrence, imagePath, false, true);
                        // Each reminder's stored scheduled flag and schedTime are passed on with
                        // the rebuilt builder, so the restore follows the saved schedule.
                        ReminderUtils.scheduleReminder(context.getApplicationContext(), builder, id, scheduled, time, sticky, remindIcon, false, false);
                    }
                }
            }
        } else {
            try {
                // Any exception from enqueueWork is printed and swallowed, so the receiver itself
                // does not fail.
                JobIntentService.enqueueWork(context, RestartIntentService.class, 30754, new Intent());
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
