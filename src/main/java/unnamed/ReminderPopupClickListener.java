/*
 * Handles a popup menu choice on the QuickReminder screen: the popup is dismissed first, then
 * action 0 shares the reminder, 1 opens the schedule dialog in calendar mode, and any other value
 * duplicates it. Sharing sends a SEND chooser carrying the image through a FileProvider URI when
 * imagePath is set, and falls back to plain text otherwise or on failure. Calendar mode snapshots
 * the current schedule into the saved fields, which ReminderDialogClickListener later restores.
 * Duplicating gives the reminder a new id and image copy and clears its editing and schedule
 * state.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import galrotix.quickreminder.QuickReminder;
import galrotix.quickreminder.R;

public final class ReminderPopupClickListener implements View.OnClickListener {
    public final byte action;
    public final QuickReminder reminder;
    public final PopupWindow popupWindow;

    public ReminderPopupClickListener(QuickReminder reminder, PopupWindow popupWindow, byte action) {
        this.action = action;
        this.reminder = reminder;
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onClick(View v) {
        // Dismissed before the switch so every branch closes the popup.
        popupWindow.dismiss();

        switch (this.action) {
            case 0: {
                String title = reminder.getReminderTitle();
                String text = reminder.getReminderText();
                if (reminder.imagePath != null) {
                    try {
                        File file = new File(reminder.imagePath);
                        // The authority is the package name plus ".fileprovider";
                        // FileProvider.getUriForFile throws IllegalArgumentException for a file
                        // outside its configured paths, which the catch below turns into a text
                        // share.
                        Uri uri = FileProvider.getUriForFile(reminder.getApplicationContext(), reminder.getPackageName() + ".fileprovider", file);
                        Intent intent = new Intent("android.intent.action.SEND");
                        // Title and text are separated by a blank line, e.g. "Call\n\nat noon".
                        intent.putExtra("android.intent.extra.TEXT", title + "\n\n" + text);
                        intent.putExtra("android.intent.extra.STREAM", uri);
                        intent.setType("image/jpeg");
                        // The receiver is granted read access to the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, reminder.getString(R.string.share_reminder_via));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        reminder.startActivity(chooser);
                        return;
                    } catch (Exception e) {
                        Log.w("QRS", "Unable to share reminder image", e);
                    }
                }
                // Share as plain text when there is no image or it could not be attached
                Intent intent = new Intent();
                intent.putExtra("android.intent.extra.TEXT", title + "\n\n" + text);
                intent.setType("text/plain");
                intent.setAction("android.intent.action.SEND");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent chooser = Intent.createChooser(intent, reminder.getString(R.string.share_reminder_via));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                reminder.startActivity(chooser);
                return;
            }
            case 1: {
                // The saved copies let restoreSavedSchedule put the schedule back after the
                // calendar dialog.
                long dateTime = reminder.dateTimeSet;
                reminder.savedDateTime = dateTime;
                reminder.savedRecurrence = reminder.recurrence;
                reminder.savedRecurrenceDays = reminder.recurrenceDays;
                reminder.savedRecurrenceInterval = reminder.recurrenceInterval;
                reminder.savedRecurrenceUnit = reminder.recurrenceUnit;
                reminder.calendarMode = true;
                // A time already in the past is cleared to 0 before the dialog opens, while
                // savedDateTime keeps the original; 0 itself counts as unset and is left alone.
                if (dateTime > 0L && dateTime < System.currentTimeMillis()) {
                    reminder.dateTimeSet = 0L;
                }
                QuickReminder.openScheduleDialog(reminder);
                reminder.refreshScheduleViews();
                return;
            }
            default:
                String currentImage = reminder.imagePath;
                // The new id is generated first so the copied image is stored under it.
                String newId = reminder.nextUniqueId();
                // Null or empty paths skip the copy and keep imagePath unchanged.
                if (currentImage != null && !currentImage.isEmpty()) {
                    reminder.imagePath = reminder.copyImageToAppDir(currentImage, newId);
                }

                // Clearing these flags and dateTimeSet makes the copy a new, unsaved reminder with
                // no schedule, before the views are refreshed to match.
                reminder.reminderId = newId;
                reminder.editingExisting = false;
                reminder.restoringHistory = false;
                reminder.isDirty = false;
                reminder.dateTimeSet = 0L;
                reminder.calendarMode = false;
                reminder.addToCalendar = false;
                reminder.updateScheduleLabel();
                reminder.restoreSwitchStates();
                reminder.updateImagePreview();
                reminder.resetComposer();
                Toast.makeText(reminder, R.string.duplicate_created, Toast.LENGTH_SHORT).show();
        }
    }
}
