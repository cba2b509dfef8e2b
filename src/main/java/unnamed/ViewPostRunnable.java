/*
 * Posted after an editor dialog appears: if the dialog is still showing, it focuses the target
 * field and asks the input method to show the keyboard for it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** After an editor dialog is shown: focus its text field and open the keyboard. */
public final class ViewPostRunnable implements Runnable {
    public final View decorView;
    public final View target;
    public final ExpandedDialog dialog;

    public ViewPostRunnable(View decorView, View target, ExpandedDialog dialog) {
        this.decorView = decorView;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // A dialog dismissed before this runs is left alone, so no keyboard opens over the screen
        // beneath.
        if (!this.dialog.isShowing()) return;
        this.target.requestFocus();
        // The input method manager comes from the decor view's context.
        InputMethodManager imm = (InputMethodManager) this.decorView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this.target, 0);
    }
}
