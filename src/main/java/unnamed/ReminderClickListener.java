/*
 * One click handler for the QuickReminder activity's controls. The action byte fixed at
 * construction selects what a click does: request permissions, open system notification or
 * ringtone screens, show the image and about dialogs, start or stop voice notes and voice input,
 * toggle and dismiss panels, or compose a feedback email. Each case reads or updates fields and
 * calls methods on the activity. The dialogs it builds wire their buttons to further listeners,
 * including another instance of this class. Any action without its own case requests the
 * full-screen intent permission.
 */
package unnamed;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.Calendar;

import galrotix.quickreminder.ImageViewerActivity;
import galrotix.quickreminder.QuickReminder;
import galrotix.quickreminder.R;
import galrotix.quickreminder.VoiceNoteRecordingService;
import galrotix.quickreminder.VoiceNoteTranscriptionService;

public final class ReminderClickListener implements View.OnClickListener {
    public final QuickReminder reminder;
    /**
     * Selects the case in onClick; values with no case of their own take the default branch.
     */
    public final byte action;
    public ReminderClickListener(QuickReminder reminder, byte action){
        this.action = action;
        this.reminder = reminder;
    }

    @Override
    public final void onClick(View v) {
        // Stays empty unless action 0 reads the package version name; it only appears in the
        // feedback subject.
        String version = "";
        switch (action){
            default:
                reminder.requestFullScreenIntentPermission();
                break;
            case 28:
                reminder.requestExactAlarmPermission();
                break;
            case 27:
                // On Android 13 and later, a missing POST_NOTIFICATIONS grant is requested. On
                // older versions, or once granted, the app's notification settings open instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        && reminder.checkPermission(Manifest.permission.POST_NOTIFICATIONS, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(reminder,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            QuickReminder.REQ_NOTIFICATIONS);
                }
                else{
                    final Intent intent;
                    // Android 8 and later have a per-app notification settings screen; older
                    // versions fall back to the app details screen, chosen by a package: URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, reminder.getPackageName());
                        intent.putExtra("app_package", reminder.getPackageName());
                        intent.putExtra("app_uid", reminder.getApplicationInfo().uid);
                    } else {
                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + reminder.getPackageName()));
                    }
                    reminder.startActivitySafely(intent);
                }
                break;
            case 2: {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                // The picker preselects the saved customSoundUri when it is non-empty. With no
                // preferences or an empty string it preselects the default alarm sound.
                String soundUri = "";
                SharedPreferences preferences = reminder.preferences;
                if(preferences != null)
                    soundUri = preferences.getString("customSoundUri", "");
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                        soundUri != null && soundUri.length() > 0 ? Uri.parse(soundUri)
                                : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                // The picked sound returns with request code REQ_RINGTONE; if no picker activity
                // exists, an error toast is shown instead.
                try{
                    reminder.startActivityForResult(intent, QuickReminder.REQ_RINGTONE);
                }
                catch (ActivityNotFoundException e){
                    Toast.makeText(reminder, R.string.oops_error, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 22:
                // hasImage swaps the button roles. With an image: yes deletes, neutral opens the
                // camera and the extra button opens the gallery. Without one: yes opens the
                // camera, neutral the gallery, and the extra button stays hidden.
                boolean hasImage = reminder.imagePath != null;
                Dialog dialog = DialogFactory.createDialog(reminder,
                        DrawableUtils.tint(reminder, R.drawable.ic_baseline_image_24),
                        reminder.getString(R.string.image),
                        null,
                        hasImage ? reminder.getString(R.string.delete) : reminder.getString(R.string.camera),
                        hasImage ? reminder.getString(R.string.camera) : reminder.getString(R.string.gallery),
                        reminder.getString(R.string.cancel));
                dialog.findViewById(R.id.yesButton).setOnClickListener(new ImagePickerListener(reminder, hasImage, dialog, (byte) 0));
                dialog.findViewById(R.id.neutralButton).setOnClickListener(new ImagePickerListener(reminder, hasImage, dialog, (byte) 1));
                if(hasImage){
                    Button third = dialog.findViewById(R.id.extraButton);
                    third.setText(R.string.gallery);
                    third.setVisibility(View.VISIBLE);
                    third.setOnClickListener(new DialogButtonListener(reminder, dialog, (byte) 9));
                }
                dialog.findViewById(R.id.noButton).setOnClickListener(new DismissDialogListener(dialog, (byte) 5));
                dialog.show();
                break;
            case 4:
                VoiceNoteRecordingService.cancelVoiceNote(reminder, reminder.reminderId);
                break;
            case 5:
                VoiceNoteRecordingService.stopVoiceNote(reminder, reminder.reminderId);
                break;
            case 23:
                // This toggles recording. If this reminder is recording, recording stops. A new
                // recording starts only when no recording service is active and no transcription
                // is running; otherwise a toast reports the conflict.
                if(VoiceNoteRecordingService.isRecordingFor(reminder.reminderId))
                    VoiceNoteRecordingService.stopVoiceNote(reminder, reminder.reminderId);
                else
                if(!(VoiceNoteRecordingService.isActive() || VoiceNoteTranscriptionService.transcribing)){
                    // Storage counts as granted on Android 10 and later, so only the microphone is
                    // checked there; older versions need both permissions.
                    int microphone = reminder.checkPermission(Manifest.permission.RECORD_AUDIO, Process.myPid(), Process.myUid()),
                            storage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? PackageManager.PERMISSION_GRANTED :
                                    reminder.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid());
                    if(microphone ==PackageManager.PERMISSION_GRANTED && storage == PackageManager.PERMISSION_GRANTED) reminder.startVoiceNoteRecording();
                    else {
                        // These flags are set on the activity before the permission request is
                        // sent.
                        reminder.recordVoiceNoteOnGrant = true;
                        reminder.voiceInputMode = 0;
                        ActivityCompat.requestPermissions(reminder,
                                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE} :
                                        new String[]{Manifest.permission.RECORD_AUDIO},
                                QuickReminder.REQ_RECORD_AUDIO);
                    }
                }
                else Toast.makeText(reminder, R.string.voice_note_processing_in_use, Toast.LENGTH_SHORT).show();
                break;
            // Actions 24, 25 and 26 all apply the editor text the same way.
            case 24:
                reminder.applyEditorText();
                break;
            case 25:
                reminder.applyEditorText();
                break;
            case 26:
                reminder.applyEditorText();
                break;
            case 3:
                // The viewer opens only for a non-null, non-empty image path; title and message
                // are added only when their text is not null.
                if(reminder.imagePath != null && !reminder.imagePath.equals("")){
                    Intent intent = new Intent(reminder, ImageViewerActivity.class);
                    intent.putExtra("imagePath", reminder.imagePath);
                    if(reminder.titleInput.getText() != null)
                        intent.putExtra("title", reminder.titleInput.getText().toString());
                    if(reminder.messageInput.getText() != null)
                        intent.putExtra("messageContent", reminder.messageInput.getText().toString());
                    reminder.startActivity(intent);
                }
                break;
            case 1:
                // Actions 1, 18 and 19 differ only in the code passed to startVoiceInput.
                reminder.startVoiceInput(33);
                break;
            case 18:
                reminder.startVoiceInput(11);
                break;
            case 19:
                reminder.startVoiceInput(22);
                break;
            case 12:
                reminder.showContactPicker(null, null);
                break;
            case 13:
                reminder.loadHistory();
                break;
            case 20:
                // Action 20 toggles the scheduled list. If it is visible and not in history mode,
                // the panel is dismissed; otherwise the list is reloaded and the header refreshed.
                if(reminder.scheduledSection.getVisibility() == View.VISIBLE && !reminder.showHistory)
                    reminder.dismissActionPanel();
                else{
                    reminder.reloadReminderList();
                    reminder.updateHeader();
                }
                break;
            case 21:
                // Action 21 mirrors this for history. If the section is visible in history mode,
                // the panel is dismissed; otherwise the history section is shown.
                if(reminder.scheduledSection.getVisibility() == View.VISIBLE && reminder.showHistory)
                    reminder.dismissActionPanel();
                else
                    reminder.showHistorySection();
                break;
            case 7:
                // Actions 7, 8, 9, 10 and 17 all just dismiss the action panel.
                reminder.dismissActionPanel();
                break;
            case 8:
                reminder.dismissActionPanel();
                break;
            case 9:
                reminder.dismissActionPanel();
                break;
            case 10:
                reminder.dismissActionPanel();
                break;
            case 17:
                reminder.dismissActionPanel();
                break;
            case 15:
                // Leaving with pending changes asks first through the unsaved dialog; otherwise
                // the screen animates out directly.
                if(reminder.hasPendingChanges())
                    reminder.showUnsavedDialog();
                else
                    reminder.animateOut();
                break;
            case 0:
                // Builds the feedback email. If the package lookup fails, the version stays empty
                // and the subject reads "Quick Reminder V Feedback".
                PackageManager pm = reminder.getPackageManager();
                try{
                    PackageInfo info = pm.getPackageInfo(reminder.getPackageName(), 0);
                    version = info.versionName;
                }
                catch (PackageManager.NameNotFoundException e){
                    e.printStackTrace();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets the mail app start in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("mailto:feedback@mail.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Quick Reminder V"+version+" Feedback");
                reminder.startActivitySafely(intent);
                break;
            case 16:
                Dialog aboutDialog = DialogFactory.createDialog(reminder,
                        reminder.getDrawable(R.mipmap.ic_head_round),
                        reminder.getString(R.string.app_name),
                        reminder.getString(R.string.about),
                        reminder.getString(R.string.rate_app),
                        reminder.getString(R.string.email_feedback),
                        reminder.getString(R.string.close));
                aboutDialog.findViewById(R.id.yesButton).setOnClickListener(new DialogButtonListener(reminder , aboutDialog, (byte) 0));
                aboutDialog.findViewById(R.id.noButton).setOnClickListener(new DismissDialogListener(aboutDialog, (byte) 0));
                // The neutral button gets a new listener with action 0, so it composes the
                // feedback email.
                aboutDialog.findViewById(R.id.neutralButton).setOnClickListener(new ReminderClickListener(reminder, (byte) 0));
                aboutDialog.show();
                break;
            case 11:
                // Action 11 toggles the options section, and the keyboard is hidden either way.
                if(reminder.optionsSection.getVisibility() == View.VISIBLE) reminder.dismissActionPanel();
                else reminder.switchSection(reminder.optionsSection, R.string.options,
                        R.drawable.ic_baseline_settings_24);
                QuickReminder.hideKeyboard(reminder);
                break;
            case 6:
                // Runs only when a date has been set (positive millis); hour and minute are taken
                // from that time for the schedule options.
                if(reminder.dateTimeSet > 0){
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(reminder.dateTimeSet);
                    reminder.showScheduleOptions(calendar, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                            false, "", true);
                }
                break;
            case 14:
                // The tint dialog is not offered for reminders opened from history. It starts from
                // the saved toolbox_tile_tint, or the reminder's colour if none is saved.
                if(!reminder.fromHistory)
                    new ToolboxTintDialog(reminder, reminder.tintListener,
                            reminder.preferences.getInt("toolbox_tile_tint",
                                    reminder.colour)).show();
                break;
        }
    }
}
