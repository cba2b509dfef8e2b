/*
 * Dispatches a click by the action byte and casts target and argument to the types that action
 * expects. Action 0 mails crash details and ends the process. Action 1 closes an expanded editor,
 * 2 dismisses a dialog and then runs a callback, and 3 adds a row. Action 4 saves an edited
 * voice-note transcription, and any other value stops voice-note playback. If the objects do not
 * match the types their byte expects, the cast throws ClassCastException when the click arrives.
 */
package unnamed;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import galrotix.quickreminder.OnError;
import galrotix.quickreminder.QuickReminder;
import galrotix.quickreminder.R;
import galrotix.quickreminder.ViewReminder;
import galrotix.quickreminder.VoiceNotePlaybackService;

// Click handler shared by several screens; the action byte picks what a click does.
public final class ReminderActionListener implements View.OnClickListener
{
    /**
     * Picks the branch in onClick; it must agree with the runtime types of target and argument.
     */
    public final byte action;
    public final Object target;
    public final Object argument;

    public ReminderActionListener(Object target, Object argument, byte action) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        String versionName = "";
        switch (action) {
            case 0: {
                // Mail the crash details, then end the process.
                OnError onError = (OnError)target;
                String details = (String)argument;
                // A failed version lookup is only logged, and the mail is still sent.
                try {
                    versionName = onError.getPackageManager().getPackageInfo(onError.getPackageName(), 0).versionName;
                }
                catch (PackageManager.NameNotFoundException nameNotFoundException) {
                    nameNotFoundException.printStackTrace();
                }
                // SENDTO with a mailto data URI goes to mail handlers; the recipient, subject and
                // body travel as extras.
                Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra("android.intent.extra.EMAIL", new String[]{"support@app.example"});
                intent.putExtra("android.intent.extra.SUBJECT", "Quick Reminder V" + versionName + " Crash Report");
                intent.putExtra("android.intent.extra.TEXT", "Here are the details of the crash: \n\n".concat(details));
                // The mail request is handed off first, because the calls after it finish the
                // activity and then end the process.
                onError.startActivity(intent);
                onError.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
                return;
            }
            case 1: {
                QuickReminder quickReminder = (QuickReminder)target;
                ExpandedDialog expandedDialog = (ExpandedDialog)argument;
                // The dialog is dismissed before the screen's expandedEditorOpen flag is cleared.
                expandedDialog.dismiss();
                quickReminder.expandedEditorOpen = false;
                return;
            }
            case 2: {
                Dialog dialog = (Dialog)target;
                Runnable runnable = (Runnable)argument;
                // The dialog closes before the callback runs.
                dialog.dismiss();
                runnable.run();
                return;
            }
            case 3: {
                QuickReminder quickReminder = (QuickReminder)target;
                DynamicFieldsState fieldsState = (DynamicFieldsState)argument;
                quickReminder.addRow(fieldsState, null, "");
                return;
            }
            case 4: {
                ViewReminder viewReminder = (ViewReminder)target;
                ExpandedDialog expandedDialog = (ExpandedDialog)argument;
                EditText transcriptInput = (TextInputEditText)expandedDialog.findViewById(R.id.textView2);
                // Null text counts as empty; otherwise surrounding whitespace is trimmed before
                // saving.
                String transcription = transcriptInput.getText() != null ? transcriptInput.getText().toString().trim() : "";
                // An empty transcription is stored with code 0 and a non-empty one with code 3.
                VoiceNoteCompat.updateTranscriptions(viewReminder.prefs, viewReminder.voiceNotePath, transcription, TextUtils.isEmpty(transcription) ? 0 : 3);
                expandedDialog.dismiss();
                viewReminder.updateTranscriptCard();
                return;
            }
        }
        // Every action byte outside 0 to 4 lands here, with target a VoicePlayerState and argument
        // an AppCompatActivity.
        VoicePlayerState voicePlayerState = (VoicePlayerState)target;
        VoiceNotePlaybackService.requestStop((AppCompatActivity)argument, voicePlayerState.reminderId, voicePlayerState.voiceNotePath, false);
        // The callback is read before release, so it still runs even if release clears the state's
        // fields.
        Runnable closeCallback = voicePlayerState.closeCallback;
        voicePlayerState.release();
        if (closeCallback != null) {
            closeCallback.run();
        }
    }
}
