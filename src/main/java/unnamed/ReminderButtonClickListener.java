/*
 * Handles two editor buttons chosen by kind: kind 0 saves the reminder, and any other kind clears
 * the form. Saving first checks the voice note, and with no pending changes it only plays the
 * animation on four sections. With a date set, it asks for notification permission, saves,
 * optionally adds the reminder to the calendar and resets the form. Without a date, it reads and
 * clears the title and message, builds a notification through ReminderUtils and cancels an edited
 * reminder's earlier notification. It then replaces the history entry with a bookmarked one, marks
 * it fave, refreshes the widget and list, and moves to a fresh id.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

import galrotix.quickreminder.QuickReminder;
import galrotix.quickreminder.R;
import galrotix.quickreminder.ScheduleNotification;

public final class ReminderButtonClickListener implements View.OnClickListener {
    /**
     * Kind 0 selects the save branch; any other value selects the clear branch.
     */
    public final byte kind;
    public final QuickReminder reminder;
    public final Animation animation;
    public final ImageView imageClose;

    public ReminderButtonClickListener(QuickReminder reminder, Animation animation, ImageView imageClose, byte kind) {
        this.kind = kind;
        this.reminder = reminder;
        this.animation = animation;
        this.imageClose = imageClose;
    }

    @Override
    public final void onClick(View button) {
        switch (kind) {
            case 0 -> {
                ArrayList<ReminderItem> history = reminder.gridItems;
                // When validateVoiceNoteSaved returns false, the click does nothing else.
                if (reminder.validateVoiceNoteSaved()) {
                    if (!reminder.hasPendingChanges()) {
                        reminder.bodyContainer.startAnimation(animation);
                        reminder.messageSection.startAnimation(animation);
                        reminder.footerBar.startAnimation(animation);
                        reminder.actionRow.startAnimation(animation);
                        return;
                    }
                    if (reminder.dateTimeSet > 0) {
                        // The permission check receives a ClickEvent for this button with kind 2;
                        // when it returns false, nothing more happens on this click.
                        if (reminder.ensureNotificationPermission(new ClickEvent(button, (byte) 2))) {
                            // These values are captured before saveReminder runs, so addToCalendar
                            // gets them as they stood at the click.
                            long dateTime = reminder.dateTimeSet;
                            int recurrence = reminder.recurrence;
                            int recurrenceDays = reminder.recurrenceDays;
                            int recurrenceInterval = reminder.recurrenceInterval;
                            int recurrenceUnit = reminder.recurrenceUnit;
                            boolean wantCal = reminder.addToCalendar;
                            if (reminder.saveReminder()) {
                                if (wantCal) {
                                    reminder.addToCalendar(dateTime, recurrence, recurrenceDays, recurrenceInterval, recurrenceUnit);
                                }
                                reminder.resetForm();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    // These are read before saveReminderPrefs and the later fave write, so they
                    // reflect the stored state before this save.
                    boolean wasEdit = reminder.editingExisting;
                    boolean wasFaved = reminder.preferences.getBoolean(reminder.reminderId + "fave", false);
                    boolean wasScheduled = reminder.preferences.getBoolean(reminder.reminderId + "scheduled", false);
                    // Each field's text is read and then cleared; a null Editable gives an empty
                    // string.
                    String reminderTitle = reminder.titleInput.getText() != null ? reminder.titleInput.getText().toString() : "";
                    if (reminder.titleInput.getText() != null) {
                        reminder.titleInput.setText("");
                    }
                    String reminderBody = reminder.messageInput.getText() != null ? reminder.messageInput.getText().toString() : "";
                    if (reminder.messageInput.getText() != null) {
                        reminder.messageInput.setText("");
                    }
                    Icon bookmarkIcon = Icon.createWithResource(reminder, R.drawable.ic_save_black_24dp);
                    reminder.saveReminderPrefs(reminder.reminderId, false);
                    ReminderUtils.buildReminderNotification(reminder.getApplicationContext(), reminderTitle, reminderBody, reminder.reminderId, reminder.colour, reminder.sticky, reminder.setOnText, reminder.remindIcon, false, 0, reminder.recurrence, reminder.imagePath, false, true);
                    // This runs only for an edited reminder not already marked fave: it cancels
                    // the notification under its numeric id and, if it was scheduled, its alarm.
                    if (wasEdit && !wasFaved) {
                        String reminderId = reminder.reminderId;
                        if (reminderId != null && !reminderId.isEmpty()) {
                            try {
                                String channelId;
                                // A non-numeric id throws NumberFormatException, which is caught
                                // below and skips all cancelling.
                                int id = Integer.parseInt(reminderId);
                                NotificationManager notificationManager = (NotificationManager) reminder.getSystemService(Context.NOTIFICATION_SERVICE);
                                boolean remindIcon = reminder.preferences.getBoolean(reminderId + "remindIcon", false);
                                Context ctx = reminder.getApplicationContext();
                                channelId = ReminderUtils.channelId(ctx, remindIcon, wasScheduled);

                                if (wasScheduled) {
                                    Intent notificationIntent = new Intent(reminder.getApplicationContext(), ScheduleNotification.class);
                                    notificationIntent.putExtra("notification_id", reminderId);
                                    // The PendingIntent uses the numeric id as its request code
                                    // and ScheduleNotification as its target; AlarmManager.cancel
                                    // drops any alarm matching it, and the PendingIntent itself is
                                    // then cancelled.
                                    PendingIntent pendingNotification = PendingIntent.getBroadcast(reminder.getApplicationContext(), id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                    AlarmManager am = (AlarmManager) reminder.getSystemService(Context.ALARM_SERVICE);
                                    am.cancel(pendingNotification);
                                    pendingNotification.cancel();
                                }
                                notificationManager.cancel(id);
                                ReminderUtils.postGroupSummarySoon(reminder.getApplicationContext(), channelId);
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                    // Iterating over a copy lets items be removed from history without a
                    // ConcurrentModificationException; every entry with this id goes, so exactly
                    // one remains after the add.
                    for (ReminderItem reminderItem : new ArrayList<>(history)) {
                        if (reminderItem.id.equals(reminder.reminderId)) {
                            history.remove(reminderItem);
                        }
                    }
                    history.add(new ReminderItem(reminderTitle, reminderBody, reminder.reminderId, false, bookmarkIcon, 0, reminder.imagePath));
                    reminder.preferences.edit().putBoolean(reminder.reminderId + "fave", true).apply();
                    reminder.refreshWidget();
                    reminder.showReminders(history);
                    if (reminder.dateRow.getVisibility() == View.VISIBLE) {
                        reminder.dateRow.startAnimation(animation);
                    }
                    // A new id means the next save does not reuse the id just stored.
                    reminder.reminderId = reminder.nextUniqueId();
                    reminder.resetScheduleState();
                    Toast.makeText(reminder, R.string.saved, Toast.LENGTH_SHORT).show();
                    // The image is cleared here only when one is set, whereas the clear branch
                    // calls clearImage unconditionally.
                    if (reminder.imagePath != null) {
                        reminder.clearImage(imageClose);
                    }
                }
            }
            // Discards the form without saving: voice note, text, id, schedule and image are reset
            // while the sections animate.
            default -> {
                reminder.clearVoiceNote();
                reminder.titleInput.getText().clear();
                reminder.bodyContainer.startAnimation(animation);
                reminder.messageInput.getText().clear();
                reminder.messageSection.startAnimation(animation);
                reminder.reminderId = reminder.nextUniqueId();
                reminder.resetScheduleState();
                reminder.clearImage(imageClose);
                reminder.footerBar.startAnimation(animation);
                reminder.actionRow.startAnimation(animation);
            }
        }
    }
}
