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

/**
 * Kind 0 saves or pins the current reminder. Any other kind clears the editor.
 */
public final class ReminderButtonClickListener implements View.OnClickListener {
    public final byte kind;
    public final QuickReminder reminder;
    public final Animation animation;
    public final ImageView view;

    public ReminderButtonClickListener(QuickReminder qr, Animation button, ImageView close, byte kind) {
        this.kind = kind;
        reminder = qr;
        animation = button;
        view = close;
    }

    @Override
    public final void onClick(View button) {
        byte kind = this.kind;
        ImageView close = this.view;
        Animation button2 = animation;
        switch (kind) {
            case 0 -> {
                String[] strArr = QuickReminder.CONTACT_PROJECTION;
                QuickReminder qr = reminder;
                ArrayList<ReminderItem> history = qr.historyItems;
                if (qr.validateVoiceNoteSaved()) {
                    // With no pending changes, the form views only play the animation and nothing
                    // is saved.
                    if (!qr.hasPendingChanges()) {
                        qr.bodyContainer.startAnimation(button2);
                        qr.editorLayEd2.startAnimation(button2);
                        qr.footerBar.startAnimation(button2);
                        qr.actionRow.startAnimation(button2);
                        return;
                    }
                    // A set date and time takes the scheduled-save path. Otherwise the text is
                    // pinned as a saved notification below.
                    if (qr.dateTimeSet > 0) {
                        // A false result ends this click without saving.
                        if (qr.ensureNotificationPermission(new ClickEvent(button, (byte) 2))) {
                            // Read before saveReminder so the calendar entry gets the values as
                            // they were at click time.
                            long dateTime = qr.dateTimeSet;
                            int recurrence = qr.recurrence;
                            int recurrenceDays = qr.recurrenceDays;
                            int recurrenceInterval = qr.recurrenceInterval;
                            int recurrenceUnit = qr.recurrenceUnit;
                            boolean wantCal = qr.addToCalendar;
                            if (qr.saveReminder()) {
                                if (wantCal) {
                                    qr.addToCalendar(dateTime, recurrence, recurrenceDays, recurrenceInterval, recurrenceUnit);
                                }
                                qr.resetForm();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    // Read before this id's prefs are saved and fave is set to true further down.
                    boolean wasEdit = qr.editing2;
                    boolean wasFaved = qr.preferences.getBoolean(qr.reminderId + "fave", false);
                    boolean fromTime = qr.preferences.getBoolean(qr.reminderId + "scheduled", false);
                    // A null Editable gives empty text. The field is cleared only after its text
                    // is captured.
                    String reminderText = qr.titleInput.getText() != null ? qr.titleInput.getText().toString() : "";
                    if (qr.titleInput.getText() != null) {
                        qr.titleInput.setText("");
                    }
                    String reminderBody = qr.messageInput.getText() != null ? qr.messageInput.getText().toString() : "";
                    if (qr.messageInput.getText() != null) {
                        qr.messageInput.setText("");
                    }
                    Icon bookmarkIcon = Icon.createWithResource(qr, R.drawable.ic_save_black_24dp);
                    qr.saveReminderPrefs(qr.reminderId, false);
                    ReminderUtils.buildReminderNotification(qr.getApplicationContext(), reminderText, reminderBody, qr.reminderId, qr.colour, qr.sticky, qr.setOnText, qr.remindIcon, false, 0, qr.recurrence, qr.imagePath, false, true);
                    // An edited reminder that was not yet pinned has its old alarm (if scheduled)
                    // and its posted notification cancelled.
                    if (wasEdit && !wasFaved) {
                        String reminderId = qr.reminderId;
                        if (reminderId != null && !reminderId.isEmpty()) {
                            try {
                                String channelId;
                                String stringId = reminderId;
                                // A non-numeric id throws here, and the empty catch skips all
                                // cancelling.
                                int id = Integer.parseInt(stringId);
                                NotificationManager nMgr = (NotificationManager) qr.getSystemService(Context.NOTIFICATION_SERVICE);
                                boolean smallIconBool = qr.preferences.getBoolean(stringId + "remindIcon", false);
                                Context ctx = qr.getApplicationContext();
                                channelId = ReminderUtils.channelId(ctx, smallIconBool, fromTime);

                                if (fromTime) {
                                    Intent notificationIntent = new Intent(qr.getApplicationContext(), ScheduleNotification.class);
                                    int remNo = ScheduleNotification.DEFAULT_ID;
                                    notificationIntent.putExtra("notification_id", stringId);
                                    // The request code and target class must match the scheduling
                                    // PendingIntent, or the alarm cancel matches nothing.
                                    PendingIntent pendingNotification = PendingIntent.getBroadcast(qr.getApplicationContext(), id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                    AlarmManager am = (AlarmManager) qr.getSystemService(Context.ALARM_SERVICE);
                                    am.cancel(pendingNotification);
                                    pendingNotification.cancel();
                                }
                                nMgr.cancel(id);
                                ReminderUtils.postNotificationSoon(qr.getApplicationContext(), channelId);
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                    // Iterates a copy so that removing from history cannot throw
                    // ConcurrentModificationException. Every item with this id goes before the new
                    // one is added.
                    for (ReminderItem reminderItem : new ArrayList<>(history)) {
                        if (reminderItem.id.equals(qr.reminderId)) {
                            history.remove(reminderItem);
                        }
                    }
                    history.add(new ReminderItem(reminderText, reminderBody, qr.reminderId, false, bookmarkIcon, 0, qr.imagePath));
                    qr.preferences.edit().putBoolean(qr.reminderId + "fave", true).apply();
                    qr.refreshWidget();
                    qr.showReminders(history);
                    if (qr.dateRow.getVisibility() == View.VISIBLE) {
                        qr.dateRow.startAnimation(button2);
                    }
                    // A fresh id keeps the next reminder from overwriting the one just pinned.
                    qr.reminderId = qr.nextUniqueId();
                    qr.resetScheduleState();
                    Toast.makeText(qr, R.string.saved, Toast.LENGTH_SHORT).show();
                    if (qr.imagePath != null) {
                        qr.clearImage(close);
                    }
                }
            }
            // Clears the voice note, text, schedule and image, and gives the form a new id.
            default -> {
                String[] strArr2 = QuickReminder.CONTACT_PROJECTION;
                QuickReminder qr2 = reminder;
                qr2.clearVoiceNote();
                qr2.titleInput.getText().clear();
                qr2.bodyContainer.startAnimation(button2);
                qr2.messageInput.getText().clear();
                qr2.editorLayEd2.startAnimation(button2);
                qr2.reminderId = qr2.nextUniqueId();
                qr2.resetScheduleState();
                qr2.clearImage(close);
                qr2.footerBar.startAnimation(button2);
                qr2.actionRow.startAnimation(button2);
            }
        }
    }
}
