/*
 * Handles clicks on the reminder viewer's controls, with one listener per control told apart by
 * the action byte given at construction. Each click reads or changes the held ViewReminder's
 * prefs, views, notification id and file paths. It then calls back into that activity to refresh,
 * save, share, reschedule or close. Values 0 to 8 each pick a control, and any other value takes
 * the delete path.
 */
package unnamed;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import galrotix.quickreminder.R;
import galrotix.quickreminder.ViewReminder;
import galrotix.quickreminder.VoiceNoteTranscriptionService;

public final class ViewReminderClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; values outside 0 to 8 reach the delete handling.
     */
    public final byte action;
    public final ViewReminder reminder;

    public ViewReminderClickListener(ViewReminder reminder, byte action) {
        this.action = action;
        this.reminder = reminder;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog;
        // The action value selects which control of the reminder viewer was clicked.
        switch (this.action) {
            case 0:
                // Transcription starts only when this note is not already the one being
                // transcribed and has playable content; otherwise the click does nothing.
                if (!VoiceNoteTranscriptionService.matchesActive(reminder.notificationId, reminder.voiceNotePath) && VoiceNoteCompat.hasPlayableContent(reminder, reminder.voiceNotePath)) {
                    if (PermissionChecker.canTranscribe(reminder, reminder.prefs.getBoolean("allowOnlineVoiceNoteTranscription", false))) {
                        if (!VoiceNoteTranscriptionService.enqueueTranscription(reminder, reminder.notificationId, reminder.voiceNotePath)) {
                            // A rejected enqueue stores status 4 for this note before the card is
                            // refreshed.
                            VoiceNoteCompat.updateTranscriptions(reminder.prefs, reminder.voiceNotePath, null, 4);
                        }
                        reminder.updateTranscriptCard();
                        return;
                    }
                    // When transcription is not permitted, status 5 is stored instead and the card
                    // is refreshed.
                    VoiceNoteCompat.updateTranscriptions(reminder.prefs, reminder.voiceNotePath, null, 5);
                    reminder.updateTranscriptCard();
                }
                return;
            case 1:
                reminder.onEditClick(null);
                return;
            case 2:
                CharSequence text = reminder.transcriptText.getText();
                // An empty transcript copies nothing, and the toast appears only after the clip is
                // set, so a null ClipboardManager shows nothing.
                if (!TextUtils.isEmpty(text)) {
                    ClipboardManager clipboardManager = (ClipboardManager) reminder.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(ClipData.newPlainText(reminder.getString(R.string.voice_note_transcript), text));
                        Toast.makeText(reminder, R.string.transcript_copied, Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            case 3:
                // Saves the edited checklist only when the list is editable and the notification
                // id is numeric; otherwise the click is ignored.
                if (reminder.listEditable && ViewReminder.isNumeric(reminder.notificationId)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    int i = 0;
                    // A row counts only if it is a LinearLayout with at least two children. Its
                    // first child's tag holds the item number and its second child holds the text.
                    // The row's own tag marks it checked when it equals Boolean.TRUE.
                    while (i < reminder.listRows.getChildCount()) {
                        View child = reminder.listRows.getChildAt(i);
                        if (child instanceof LinearLayout) {
                            LinearLayout row = (LinearLayout) child;
                            if (row.getChildCount() >= 2) {
                                View textView = row.getChildAt(1);
                                String itemText;
                                // EditText is tested before TextView; both branches read and trim
                                // the text the same way.
                                if (textView instanceof EditText) {
                                    itemText = ((EditText) textView).getText().toString().trim();
                                } else if (textView instanceof TextView) {
                                    itemText = ((TextView) textView).getText().toString().trim();
                                } else {
                                    // The index must advance here because continue skips the
                                    // increment at the loop's end; without it the loop would
                                    // repeat this row forever.
                                    i++;
                                    continue;
                                }
                                // Blank items are dropped, and a newline goes only between kept
                                // items. For example, rows "milk", "  " and "eggs" give two
                                // serialized items separated by one newline.
                                if (itemText.length() != 0) {
                                    if (stringBuilder.length() > 0) {
                                        stringBuilder.append('\n');
                                    }
                                    String number;
                                    if (row.getChildAt(0).getTag() instanceof String) {
                                        number = (String) row.getChildAt(0).getTag();
                                    } else {
                                        number = "";
                                    }
                                    stringBuilder.append(new ChecklistItem(itemText, Boolean.TRUE.equals(row.getTag()), number).toText());
                                }
                            }
                        }
                        i++;
                    }
                    reminder.messageContent = stringBuilder.toString();
                    // The message key is built with PathBuilder.join, while the isList key is the
                    // id joined directly to "isList". apply writes both asynchronously.
                    reminder.prefs.edit().putString(PathBuilder.join(reminder.notificationId, "message"), reminder.messageContent).putBoolean(reminder.notificationId + "isList", true).apply();
                    reminder.linkifyMessage();
                    reminder.populateList(true);
                    reminder.setEditMode(false);
                    Context applicationContext = reminder.getApplicationContext();
                    String notificationId = reminder.notificationId;
                    // Rescheduling is skipped when there is no application context or the id is
                    // null or empty; it reads the QuickReminderSettings preferences.
                    if (applicationContext != null && notificationId != null && notificationId.length() != 0) {
                        Context appContext = applicationContext.getApplicationContext();
                        ReminderUtils.scheduleFromPrefs(appContext, appContext.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE), notificationId);
                    }
                    reminder.refreshWidget();
                    reminder.closeViewer();
                }
                return;
            case 4:
                String transcript;
                if (reminder.transcriptText.getText() != null) {
                    transcript = reminder.transcriptText.getText().toString();
                } else {
                    transcript = "";
                }
                if (!TextUtils.isEmpty(transcript)) {
                    dialog = DialogFactory.createSaveDialog(reminder, reminder.transcriptText, reminder.getResources(), transcript, reminder.getString(R.string.save), reminder.getString(R.string.cancel));
                    // The save dialog's isList checkbox is hidden when the layout has one; a
                    // layout without it is tolerated.
                    CheckBox listCheckBox = dialog.findViewById(R.id.isList);
                    if (listCheckBox != null) {
                        listCheckBox.setVisibility(View.GONE);
                    }
                    dialog.findViewById(R.id.yesButton).setOnClickListener(new ReminderActionListener(reminder, dialog, (byte) 4));
                    dialog.findViewById(R.id.noButton).setOnClickListener(new NoClickListener(dialog, (byte) 2));
                    dialog.show();
                }
                return;
            case 5:
                reminder.setTranscriptExpanded(!reminder.transcriptExpanded);
                return;
            case 6:
            case 7:
                reminder.closeViewer();
                return;
            case 8:
                String imagePath = reminder.imagePath;
                // Only a non-null, non-empty image path is shared as a file; otherwise the
                // text-only shareReminder path runs.
                if (imagePath != null && !imagePath.equals("")) {
                    try {
                        File file = new File(reminder.imagePath);
                        // The URI authority is the package name plus ".fileprovider", so it must
                        // match the provider declared for this app. FileProvider throws when the
                        // file lies outside its configured paths.
                        Uri uri = FileProvider.getUriForFile(reminder.getApplicationContext(), reminder.getPackageName() + ".fileprovider", file);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, reminder.title + "\n\n" + reminder.messageContent);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.setType("image/jpeg");
                        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the shared URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, "Share text via..");
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        reminder.startActivity(chooser);
                    } catch (Exception e) {
                        // Any failure while building or starting the share, such as an unmatched
                        // provider path, falls back to shareReminder.
                        reminder.shareReminder();
                    }
                } else {
                    reminder.shareReminder();
                }
                return;
            default:
                // Every action outside 0 to 8 deletes; a non-numeric id only closes the viewer.
                String id = reminder.notificationId;
                if (!ViewReminder.isNumeric(id)) {
                    reminder.closeViewer();
                } else if (reminder.fromHistory && PathBuilder.getBooleanPref(id, "history", reminder.prefs, false)) {
                    // For a history entry whose history flag is set, an active saved reminder
                    // linked to this id decides between deleting directly and asking first.
                    String activeId = ReminderUtils.resolveActiveReminder(reminder.getApplicationContext(), id);
                    if (TextUtils.isEmpty(activeId)) {
                        // The second argument re-resolves the active reminder and is true unless
                        // that lookup now returns this same id.
                        reminder.deleteHistoryEntry(id, TextUtils.isEmpty(id) || !id.equals(ReminderUtils.resolveActiveReminder(reminder.getApplicationContext(), id)));
                        reminder.closeViewer();
                    } else {
                        // The dialog offers three choices. Yes goes to CalendarPromptNoListener
                        // with the id, neutral goes to DialogConfirmListener with both the id and
                        // the active id, and no goes to DismissDialogListener with action 7.
                        dialog = DialogFactory.createDialog(reminder, reminder.getDrawable(R.drawable.ic_delete_black_24dp), reminder.getString(R.string.delete_history_title), reminder.getString(R.string.delete_history_saved_message), reminder.getString(R.string.delete_history_only), reminder.getString(R.string.delete_history_and_saved), reminder.getString(R.string.cancel));
                        ((Button) dialog.findViewById(R.id.yesButton)).setOnClickListener(new CalendarPromptNoListener(reminder, id, dialog));
                        ((Button) dialog.findViewById(R.id.neutralButton)).setOnClickListener(new DialogConfirmListener(reminder, id, activeId, dialog));
                        ((Button) dialog.findViewById(R.id.noButton)).setOnClickListener(new DismissDialogListener(dialog, (byte) 7));
                        dialog.show();
                    }
                } else {
                    // Reminders not opened from history, or lacking the history flag, are
                    // cancelled directly with true as the second argument.
                    reminder.cancelReminder(id, true);
                }
                return;
        }
    }
}
