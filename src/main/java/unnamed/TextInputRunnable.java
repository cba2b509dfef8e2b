package unnamed;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Posted runnable. Mode 0 clicks the view in j0; any other mode requests layout on the edit text.
 */
public final class TextInputRunnable implements Runnable {
    public final byte mode;
    public final TextInputLayout layout;

    public TextInputRunnable(final TextInputLayout layout, final byte mode) {
        this.mode = mode;
        this.layout = layout;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                final View iconView = this.layout.j0;
                iconView.performClick();
                // Skips the state-change animation the click started, so the drawable shows its
                // final state at once.
                iconView.jumpDrawablesToCurrentState();
                break;
            }

            default: {
                this.layout.getEditText().requestLayout();
                break;
            }
        }
    }
}
