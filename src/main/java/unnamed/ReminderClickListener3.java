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

import java.io.File;
import java.util.regex.Pattern;

import galrotix.quickreminder.R;
import galrotix.quickreminder.ViewReminder;
import galrotix.quickreminder.VoiceNoteRecordingService;
import galrotix.quickreminder.VoiceNoteTranscriptionService;

/**
 * One listener class serves several controls of the reminder viewer. The byte given at
 * construction picks the behaviour, and it cannot change afterwards.
 */
public final class ReminderClickListener3 implements View.OnClickListener {
    public final byte action;
    public final ViewReminder reminder;

    public ReminderClickListener3(ViewReminder viewReminder, byte b) {
        this.action = b;
        this.reminder = viewReminder;
    }

    @Override
    public final void onClick(View view) {
        // The empty string is the fallback used below for a missing row tag and for a null
        // transcript.
        String str = "";
        ViewReminder viewReminder;
        Dialog createSaveDialog;
        String str2;
        String str3;
        View childAt;
        View childAt2;
        // The action value selects which control of the reminder viewer was clicked.
        switch (this.action) {
            case 0:
                viewReminder = this.reminder;
                Pattern pattern = ViewReminder.phonePattern;
                boolean recording = VoiceNoteRecordingService.recording;
                // A transcription is started only if none is active for this reminder and path and
                // the note has playable content. Otherwise the click does nothing.
                if (!VoiceNoteTranscriptionService.matchesActive(viewReminder.notificationId, viewReminder.voiceNotePath) && VoiceNoteCompat.hasPlayableContent(viewReminder, viewReminder.voiceNotePath)) {
                    // The permission check gets the online-transcription preference, which is
                    // false when unset.
                    if (PermissionChecker.canTranscribe(viewReminder, viewReminder.prefs.getBoolean("allowOnlineVoiceNoteTranscription", false))) {
                        // If enqueueing is refused, status 4 is stored for this path so that the
                        // card can show it.
                        if (!VoiceNoteTranscriptionService.enqueueTranscription(viewReminder, viewReminder.notificationId, viewReminder.voiceNotePath)) {
                            VoiceNoteCompat.updateTranscriptions(viewReminder.prefs, viewReminder.voiceNotePath, null, 4);
                        }
                        viewReminder.updateTranscriptCard();
                        // Returning here keeps the no-permission status 5 below from overwriting
                        // the result of the enqueue attempt.
                        return;
                    }
                    // Without permission, status 5 is stored instead, and the card is refreshed in
                    // either case.
                    VoiceNoteCompat.updateTranscriptions(viewReminder.prefs, viewReminder.voiceNotePath, null, 5);
                    viewReminder.updateTranscriptCard();
                }
                return;
            case 1:
                viewReminder = this.reminder;
                Pattern pattern2 = ViewReminder.phonePattern;
                viewReminder.onEditClick(null);
                return;
            case 2:
                viewReminder = this.reminder;
                Pattern pattern3 = ViewReminder.phonePattern;
                CharSequence text = viewReminder.transcriptText.getText();
                // When the transcript is empty, nothing is copied and no toast is shown.
                if (!TextUtils.isEmpty(text)) {
                    ClipboardManager clipboardManager = (ClipboardManager) viewReminder.getSystemService("clipboard");
                    // The clipboard service can be null, and the copy is then skipped without
                    // notice.
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(ClipData.newPlainText(viewReminder.getString(R.string.voice_note_transcript), text));
                        Toast.makeText(viewReminder, R.string.transcript_copied, 0).show();
                    }
                }
                return;
            case 3:
                viewReminder = this.reminder;
                Pattern pattern4 = ViewReminder.phonePattern;
                // Saving the checklist happens only while the list is editable and the id is
                // numeric. Otherwise the click is a no-op.
                if (viewReminder.listEditable && ViewReminder.isNumeric(viewReminder.notificationId)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    int i = 0;
                    // Rows are walked in display order, and the item text is child 1 of each row.
                    // A row is skipped if it is not a LinearLayout, has fewer than two children,
                    // has a non-text child 1, or has text that is blank after trimming.
                    while (i < viewReminder.listRows.getChildCount()) {
                        childAt = viewReminder.listRows.getChildAt(i);
                        if (childAt instanceof LinearLayout) {
                            LinearLayout linearLayout = (LinearLayout) childAt;
                            if (linearLayout.getChildCount() >= 2) {
                                childAt2 = linearLayout.getChildAt(1);
                                if (childAt2 instanceof EditText) {
                                    str2 = ((EditText) childAt2).getText().toString().trim();
                                } else if (childAt2 instanceof TextView) {
                                    str2 = ((TextView) childAt2).getText().toString().trim();
                                } else {
                                    i++;
                                    continue;
                                }
                                if (str2.length() != 0) {
                                    // A newline goes only between items, so the text has no
                                    // leading or trailing newline.
                                    if (stringBuilder.length() > 0) {
                                        stringBuilder.append('\n');
                                    }
                                    // The String tag of child 0 is passed through as the item's
                                    // third value. It becomes the empty string when the tag is
                                    // absent or not a String.
                                    if (linearLayout.getChildAt(0).getTag() instanceof String) {
                                        str3 = (String) linearLayout.getChildAt(0).getTag();
                                    } else {
                                        str3 = str;
                                    }
                                    // An item counts as checked only when the row tag is exactly
                                    // Boolean.TRUE. A null tag means unchecked.
                                    stringBuilder.append(new ChecklistItem(str2, Boolean.TRUE.equals(linearLayout.getTag()), str3).toText());
                                }
                            }
                        }
                        i++;
                    }
                    // The order matters: the text is stored and persisted before the viewer
                    // relinkifies, rebuilds the read-only list and leaves edit mode.
                    viewReminder.messageContent = stringBuilder.toString();
                    // Both keys are built from the notification id, and the message is marked as a
                    // list.
                    viewReminder.prefs.edit().putString(PathBuilder.join(viewReminder.notificationId, "message"), viewReminder.messageContent).putBoolean(viewReminder.notificationId + "isList", true).apply();
                    viewReminder.linkifyMessage();
                    viewReminder.populateList(true);
                    viewReminder.setEditMode(false);
                    Context applicationContext = viewReminder.getApplicationContext();
                    String notificationId = viewReminder.notificationId;
                    // The deferred widget refresh is skipped when there is no context or the id is
                    // null or empty.
                    if (applicationContext != null && notificationId != null && notificationId.length() != 0) {
                        Context appContext = applicationContext.getApplicationContext();
                        ReminderUtils.scheduleFromPrefs(appContext, appContext.getSharedPreferences("QuickReminderSettings", 0), notificationId);
                    }
                    viewReminder.refreshWidget();
                    viewReminder.closeViewer();
                }
                return;
            case 4:
                viewReminder = this.reminder;
                Pattern pattern5 = ViewReminder.phonePattern;
                // A null transcript is treated as empty, and an empty transcript opens no dialog.
                if (viewReminder.transcriptText.getText() != null) {
                    str2 = viewReminder.transcriptText.getText().toString();
                } else {
                    str2 = str;
                }
                if (!TextUtils.isEmpty(str2)) {
                    createSaveDialog = DialogFactory.createSaveDialog(viewReminder, viewReminder.transcriptText, viewReminder.getResources(), str2, viewReminder.getString(R.string.save), viewReminder.getString(R.string.cancel));
                    // The list checkbox is hidden only if this dialog contains it.
                    View findViewById = (CheckBox) createSaveDialog.findViewById(R.id.isList);
                    if (findViewById != null) {
                        findViewById.setVisibility(8);
                    }
                    createSaveDialog.findViewById(R.id.yesButton).setOnClickListener(new ReminderActionListener(viewReminder, createSaveDialog, (byte) 4));
                    createSaveDialog.findViewById(R.id.noButton).setOnClickListener(new NoClickListener(createSaveDialog, (byte) 2));
                    createSaveDialog.show();
                }
                return;
            case 5:
                viewReminder = this.reminder;
                Pattern pattern6 = ViewReminder.phonePattern;
                viewReminder.setTranscriptExpanded(!viewReminder.transcriptExpanded);
                return;
            case 6:
            case 7:
                viewReminder = this.reminder;
                Pattern pattern7 = ViewReminder.phonePattern;
                viewReminder.closeViewer();
                return;
            case 8:
                viewReminder = this.reminder;
                Pattern pattern9 = ViewReminder.phonePattern;
                str2 = viewReminder.imagePath;
                // When the image path is null or empty, the viewer falls back to the plain share.
                if (str2 != null && !str2.equals("")) {
                    try {
                        File file = new File(viewReminder.imagePath);
                        // Any exception while building the URI or starting the chooser falls back
                        // to the plain share.
                        Uri uriForFile = FileUriHelper.getUriForFile(viewReminder.getApplicationContext(), viewReminder.getPackageName() + ".fileprovider", file);
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.SEND");
                        intent.putExtra("android.intent.extra.TEXT", viewReminder.title + "\n\n" + viewReminder.messageContent);
                        intent.putExtra("android.intent.extra.STREAM", uriForFile);
                        // The type is declared as image/jpeg whatever the file's extension is.
                        intent.setType("image/jpeg");
                        // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app
                        // read the shared URI.
                        intent.addFlags(1);
                        Intent createChooser = Intent.createChooser(intent, "Share text via..");
                        // 268435456 is FLAG_ACTIVITY_NEW_TASK.
                        createChooser.addFlags(268435456);
                        viewReminder.startActivity(createChooser);
                    } catch (Exception e) {
                        viewReminder.shareReminder();
                    }
                } else {
                    viewReminder.shareReminder();
                }
                return;
            default:
                viewReminder = this.reminder;
                Pattern pattern8 = ViewReminder.phonePattern;
                str2 = viewReminder.notificationId;
                // A non-numeric id only closes the viewer.
                if (!ViewReminder.isNumeric(str2)) {
                    viewReminder.closeViewer();
                } else if (viewReminder.fromHistory && PathBuilder.getBooleanPref(str2, "history", viewReminder.prefs, false)) {
                    String resolveActiveReminder = ReminderUtils.resolveActiveReminder(viewReminder.getApplicationContext(), str2);
                    // With no active reminder, the entry is deleted at once. The second argument
                    // is true unless the id resolves to itself.
                    if (TextUtils.isEmpty(resolveActiveReminder)) {
                        viewReminder.deleteHistoryEntry(str2, TextUtils.isEmpty(str2) || !str2.equals(ReminderUtils.resolveActiveReminder(viewReminder.getApplicationContext(), str2)));
                        viewReminder.closeViewer();
                    } else {
                        // Otherwise the user chooses between deleting only the history entry,
                        // deleting it together with the saved reminder, or cancelling.
                        createSaveDialog = DialogFactory.createDialog(viewReminder, viewReminder.getDrawable(R.drawable.ic_delete_black_24dp), viewReminder.getString(R.string.delete_history_title), viewReminder.getString(R.string.delete_history_saved_message), viewReminder.getString(R.string.delete_history_only), viewReminder.getString(R.string.delete_history_and_saved), viewReminder.getString(R.string.cancel));
                        ((Button) createSaveDialog.findViewById(R.id.yesButton)).setOnClickListener(new CalendarPromptNoListener(viewReminder, str2, createSaveDialog));
                        ((Button) createSaveDialog.findViewById(R.id.neutralButton)).setOnClickListener(new ReminderDialogClickListener2(viewReminder, str2, resolveActiveReminder, createSaveDialog));
                        ((Button) createSaveDialog.findViewById(R.id.noButton)).setOnClickListener(new DismissDialogListener(createSaveDialog, (byte) 7));
                        createSaveDialog.show();
                    }
                } else {
                    // Any other numeric id is cancelled directly.
                    viewReminder.cancelReminder(str2, true);
                }
                return;
        }
    }
}
