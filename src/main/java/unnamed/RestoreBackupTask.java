/*
 * Clears the alarms and notifications of the current reminders, swaps the stored preference
 * entries for those loaded into the view model, then has DialogHelper re-arm everything. When
 * restoreSettings is false, only keys that isReminderKey accepts are removed and written. When it
 * is true, every stored key is removed and every loaded entry is written. Whatever happens, the
 * shared restoring flag is cleared under the view model's lock, and DONE or FAILED is posted to
 * the view model's state.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import java.util.Map;
import java.util.Set;

import galrotix.quickreminder.ScheduleNotification;

/**
 * Replaces the reminders (and, when chosen, the settings) of "QuickReminderSettings" with the
 * loaded backup's, then re-arms the alarms and re-posts the notifications.
 */
public final class RestoreBackupTask implements Runnable
{
    public final byte mode;
    public final BackupRestoreViewModel viewModel;
    public final Context context;
    public final boolean restoreSettings;

    public RestoreBackupTask(byte mode, BackupRestoreViewModel viewModel, Context context, boolean restoreSettings) {
        this.mode = mode;
        this.viewModel = viewModel;
        this.context = context;
        this.restoreSettings = restoreSettings;
    }

    // Reminder entries are the per-reminder keys ("<numeric id><field>") and the id lists.
    public static boolean isReminderKey(String key) {
        // Example: "12title" counts as a reminder key because it starts with a digit. An empty key
        // never counts, because the length check runs before charAt.
        return (key.length() > 0 && Character.isDigit(key.charAt(0))) || key.equals("activeReminders")
                || key.equals("activeReminderOrder") || key.equals("reminderHistory")
                || key.equals("reminderHistoryOrder");
    }

    @Override
    public final void run() {
        // The result starts as FAILED, so any runtime exception below leaves FAILED to be posted
        // from finally.
        RestoreState result = RestoreState.FAILED;
        try {
            SharedPreferences prefs = context.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
            // The current reminders' alarms and notifications go first.
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (String id : ReminderUtils.getActiveReminders(prefs)) {
                ReminderUtils.cancelRepeatAlert(context, id);
                // FLAG_NO_CREATE only finds a pending intent that already exists for this id as
                // request code. A non-numeric id makes parseInt throw NumberFormatException, which
                // ends the restore as FAILED.
                PendingIntent pending = PendingIntent.getBroadcast(context, Integer.parseInt(id),
                        new Intent(context, ScheduleNotification.class),
                        PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
                if (pending != null) {
                    alarmManager.cancel(pending);
                    pending.cancel();
                }
            }
            NotificationManagerCompat.from(context).cancelAll();

            SharedPreferences.Editor editor = prefs.edit();
            // Removing before writing keeps stale entries that are not in the backup from
            // surviving. With restoreSettings false, settings keys are left in place.
            for (String key : prefs.getAll().keySet()) {
                if (restoreSettings || isReminderKey(key)) {
                    editor.remove(key);
                }
            }
            for (Map.Entry<String, Object> entry : viewModel.entries.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (!restoreSettings && !isReminderKey(key)) {
                    continue;
                }
                if (value instanceof String) editor.putString(key, (String) value);
                else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
                else if (value instanceof Integer) editor.putInt(key, (Integer) value);
                else if (value instanceof Long) editor.putLong(key, (Long) value);
                else if (value instanceof Float) editor.putFloat(key, (Float) value);
                else editor.putStringSet(key, (Set<String>) value);
            }
            // commit writes synchronously, so the new entries are stored before
            // rescheduleAfterRestore runs.
            editor.commit();
            DialogHelper.rescheduleAfterRestore(context);
            result = RestoreState.DONE;
        } catch (RuntimeException e) {
            Log.e("QRBackup", "Restore failed", e);
        } finally {
            // The flag is shared static state, so it is reset under the same lock that guards it,
            // even after a failure.
            synchronized (BackupRestoreViewModel.lock) {
                BackupRestoreViewModel.restoring = false;
            }
            // This state is posted last, once the restoring flag is already cleared, both after
            // success and after failure.
            viewModel.state.postValue(result);
        }
    }
}
