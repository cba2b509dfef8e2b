/*
 * One click handler whose action byte decides how target is cast and closed.
 */
package unnamed;

import android.app.Dialog;
import android.os.Process;
import android.view.View;

import galrotix.quickreminder.OnError;

// Close handler: mode 1 closes the crash screen and ends the process, mode 2 dismisses a dialog.
public final class NoClickListener implements View.OnClickListener
{
    public final byte action;
    public final Object target;

    public NoClickListener(OnError onError, byte action) {
        this.action = action;
        this.target = onError;
    }

    public NoClickListener(Dialog dialog, byte action) {
        this.action = action;
        this.target = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Action 1 must come from the OnError constructor, or the cast below fails; any other
        // action expects a Dialog.
        if (action == 1) {
            ((OnError) target).finish();
            // After the crash screen finishes, the process is ended outright.
            Process.killProcess(Process.myPid());
            System.exit(10);
            return;
        }
        ((Dialog) target).dismiss();
    }
}
