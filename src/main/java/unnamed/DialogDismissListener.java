package unnamed;

import android.app.Dialog;
import android.view.View;

import galrotix.quickreminder.R;

/**
 * Confirms a schedule dialog again once the notification permission is granted (modes 0 and 1:
 * the options dialog and the calendar prompt), if the dialog is still open.
 */
public final class DialogDismissListener implements Runnable {
    public final Dialog dialog;
    public final byte mode;

    public DialogDismissListener(Dialog dialog, byte mode) {
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (!dialog.isShowing()) return;
        View yes = dialog.findViewById(R.id.yesButton);
        if (yes != null) yes.performClick();
    }
}
