/*
 * Handles taps on the reminder editor's save and schedule buttons, picking the path from
 * actionType. Both paths first require validateVoiceNoteSaved, and when hasPendingChanges is false
 * they only play the given animation on four editor views. Save writes preferences under a kept or
 * new ID, builds a notification through ReminderUtils, schedules it and resets the form. Schedule
 * checks notification and exact-alarm permission, drops a stored time that has passed, tries to
 * parse a time from the note text, and otherwise offers to reuse the stored time or opens the
 * schedule dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.view.animation.Animation;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import galrotix.quickreminder.QuickReminder;
import galrotix.quickreminder.R;

public final class NotifyScheduleClickListener implements View.OnClickListener {
    /**
     * 0 selects the save path; any other value selects the schedule path.
     */
    public final byte actionType;
    public final QuickReminder reminder;
    public final Animation animation;

    public NotifyScheduleClickListener(QuickReminder reminder, Animation animation, byte actionType) {
        this.actionType = actionType;
        this.reminder = reminder;
        this.animation = animation;
    }

    @Override
    public final void onClick(View v) {
        switch (actionType) {
            case 0: { // save
                if (reminder.validateVoiceNoteSaved()) {
                    // With nothing to save, the animation on the four containers is the only
                    // feedback and nothing is written.
                    if (!reminder.hasPendingChanges()) {
                        reminder.bodyContainer.startAnimation(animation);
                        reminder.messageSection.startAnimation(animation);
                        reminder.footerBar.startAnimation(animation);
                        reminder.actionRow.startAnimation(animation);
                        break;
                    }
                    // A false result stops the save here; the ClickEvent passed in carries this
                    // view and code 1.
                    if (reminder.ensureNotificationPermission(new ClickEvent(v, (byte) 1))) {
                        String editorTitle = reminder.titleInput.getText() != null ? reminder.titleInput.getText().toString() : "";
                        String editorBody = reminder.messageInput.getText() != null ? reminder.messageInput.getText().toString() : "";
                        // The favourite flag lives under the reminder ID plus the suffix "fave",
                        // so an ID x uses the key "xfave".
                        boolean wasFaved = reminder.preferences.getBoolean(reminder.reminderId + "fave", false);
                        String oldId = reminder.reminderId;
                        if (reminder.editingExisting && wasFaved) {
                            // Editing a favourite: keep the ID and clear its favourite flag
                            reminder.preferences.edit().putBoolean(reminder.reminderId + "fave", false).apply();
                        } else {
                            // The old image path is read before reminderId changes so the image
                            // can be saved under the new ID; when editing, the old reminder is
                            // deleted only after the voice note prefs are stored under the new ID.
                            String oldImagePath = reminder.imagePath;
                            String newId = reminder.nextUniqueId();
                            reminder.reminderId = newId;
                            if (reminder.imagePath != null)
                                reminder.imagePath = reminder.saveImageFile(oldImagePath, newId);
                            reminder.saveVoiceNotePrefs(reminder.reminderId);
                            if (reminder.editingExisting)
                                reminder.deleteReminder(oldId);
                        }
                        // Runs after any ID change, so the prefs are written under the final ID
                        // that the notification also uses.
                        reminder.saveReminderPrefs(reminder.reminderId, false);
                        NotificationCompat.Builder notif = ReminderUtils.buildReminderNotification(
                                reminder.getApplicationContext(), editorTitle, editorBody,
                                reminder.reminderId, reminder.colour, reminder.sticky,
                                reminder.setOnText, reminder.remindIcon, false,
                                0L, 0, reminder.imagePath, false, true);
                        ReminderUtils.scheduleReminder(reminder.getApplicationContext(), notif, reminder.reminderId,
                                false, 0L, reminder.sticky, reminder.remindIcon, false, false);
                        reminder.resetForm();
                    }
                }
                break;
            }
            default: { // schedule
                if (reminder.validateVoiceNoteSaved()) {
                    if (!reminder.hasPendingChanges()) {
                        reminder.bodyContainer.startAnimation(animation);
                        reminder.messageSection.startAnimation(animation);
                        reminder.footerBar.startAnimation(animation);
                        reminder.actionRow.startAnimation(animation);
                        break;
                    }
                    // Cleared before the permission check, so it stays false even when permission
                    // is not granted yet.
                    reminder.calendarMode = false;
                    if (reminder.ensureNotificationPermission(new ClickEvent(v, (byte) 3))) {
                        /* Check exact alarm permission */
                        if (!ReminderUtils.hasExactAlarmPermission(reminder)) {
                            // Records whether the confirm dialog was open at the moment the
                            // exact-alarm permission request starts.
                            reminder.confirmDialogPending = (reminder.confirmDialog != null && reminder.confirmDialog.isShowing());
                            reminder.requestExactAlarmPermission();
                            break;
                        }
                        QuickReminder.hideKeyboard(reminder);

                        /* Discard a stored time that is already in the past */
                        Calendar selected = Calendar.getInstance();
                        selected.setTimeInMillis(reminder.dateTimeSet);
                        // A stored time earlier than now is reset to 0, so it is not offered for
                        // reuse and text parsing is allowed to run.
                        if (reminder.dateTimeSet > 0 && selected.getTimeInMillis() < System.currentTimeMillis())
                            reminder.dateTimeSet = 0;

                        /* Try to extract a time/date from the note text */
                        if (reminder.dateTimeSet == 0 && reminder.naturalLanguageEnabled && !reminder.isListReminder) {
                            // A non-null result replaces the note text with its description, hands
                            // the result to a ReminderListener with code 0 and ends the click; a
                            // null result falls through to the dialogs below.
                            ParseResult parsed = reminder.parseSpokenReminder(reminder.getNoteText());
                            if (parsed != null) {
                                String remainder = parsed.description;
                                reminder.markNaturalLanguageHintShown();
                                reminder.setFormattedText(remainder);
                                reminder.maybePromptInsertContact(remainder, new ReminderListener(reminder, parsed, (byte) 0));
                                break;
                            }
                        }

                        // A remaining future time is shown as dd/MM/yy HH:mm in a dialog whose
                        // buttons reuse it (code 3), pick a new time (code 4) or cancel; with no
                        // time set, the schedule dialog opens with empty text.
                        if (reminder.dateTimeSet > 0) {
                            final Dialog rescheduleDialog;
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(reminder.dateTimeSet);
                            SimpleDateFormat timeFormat = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault());
                            String timeText = timeFormat.format(c.getTime());
                            rescheduleDialog = DialogFactory.createDialog(
                                    reminder, reminder.getDrawable(R.drawable.ic_alarm_on_black_24dp),
                                    reminder.getString(R.string.re_use), timeText,
                                    reminder.getString(R.string.yes), reminder.getString(R.string.new_time),
                                    reminder.getString(R.string.cancel));
                            rescheduleDialog.findViewById(R.id.yesButton).setOnClickListener(new DialogButtonListener(reminder, rescheduleDialog, (byte) 3));
                            rescheduleDialog.findViewById(R.id.neutralButton).setOnClickListener(new DialogButtonListener(reminder, rescheduleDialog, (byte) 4));
                            rescheduleDialog.findViewById(R.id.noButton).setOnClickListener(new DismissDialogListener(rescheduleDialog, (byte) 2));
                            rescheduleDialog.show();
                        } else reminder.showScheduleDialog("", false);
                    }
                }
                break;
            }
        }
    }
}
