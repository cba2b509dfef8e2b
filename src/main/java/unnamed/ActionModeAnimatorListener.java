/*
 * Animation-end callback for an ActionBarController transition; mode selects the cleanup. Mode 0
 * finishes hiding the container and ends the running action mode, while any other mode only drops
 * the animator reference and requests a new layout of the container.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

public final class ActionModeAnimatorListener extends VoiceNoteCompat {
    public final ActionBarController controller;
    public final byte mode;

    public ActionModeAnimatorListener(ActionBarController controller, byte mode) {
        super(0);
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final void onAnimationEnd() {
        switch (this.mode) {
            // Clears currentAnimator, then calls onDestroyActionMode before nulling both the mode
            // and the callback, so the callback still sees the mode being destroyed.
            case 0: {
                // Translations are reset only in overlay mode with a split view, so both views
                // start from a zero offset on the next transition.
                if (controller.overlayMode && controller.splitView != null) {
                    controller.splitView.setTranslationY(0.0f);
                    controller.container.setTranslationY(0.0f);
                }
                controller.container.setVisibility(View.GONE);
                controller.container.setTransitioning(false);
                controller.currentAnimator = null;
                if (controller.actionModeCallback != null) {
                    controller.actionModeCallback.onDestroyActionMode(controller.actionMode);
                    controller.actionMode = null;
                    controller.actionModeCallback = null;
                }
                if (controller.overlayLayout != null) {
                    // Asks the overlay layout to reapply window insets now that the container is
                    // gone.
                    ViewCompat.requestApplyInsets(controller.overlayLayout);
                    return;
                }
                return;
            }
            default: {
                controller.currentAnimator = null;
                controller.container.requestLayout();
                return;
            }
        }
    }
}
