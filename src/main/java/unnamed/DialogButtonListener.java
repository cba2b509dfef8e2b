package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import galrotix.quickreminder.QuickReminder;

/**
 * A button of one of the main screen's dialogs; it closes the dialog, then: 0 rates the app,
 * 3 re-uses the time already set, 4 asks for a new time, 6 cancels the calendar prompt (the
 * earlier schedule comes back), any other mode (9) picks an image from the gallery.
 */
public final class DialogButtonListener implements View.OnClickListener {
    public final QuickReminder reminder;
    public final Dialog dialog;
    public final byte mode;

    public DialogButtonListener(QuickReminder reminder, Dialog dialog, byte mode) {
        this.reminder = reminder;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        switch (mode) {
            case 0:
                reminder.startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + reminder.getPackageName())));
                break;
            case 3:
                QuickReminder.openScheduleDialog(reminder);
                break;
            case 4:
                reminder.showScheduleDialog("", false);
                break;
            case 6:
                reminder.restoreSavedSchedule();
                break;
            default:
                reminder.pickGallery();
                break;
        }
    }
}
