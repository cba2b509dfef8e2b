package unnamed;

import androidx.appcompat.widget.ActionBarOverlayLayout;

/**
 * Animates the same view two ways. Mode 0 slides it back to translationY 0; any other mode slides
 * it up by its full height.
 */
public final class ActionBarOverlayRunnable implements Runnable {
    public final byte mode;
    public final ActionBarOverlayLayout overlay;

    public ActionBarOverlayRunnable(final ActionBarOverlayLayout overlay, final byte mode) {
        this.mode = mode;
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // Both modes call h() before starting the new animation, then store the animator
                // in x.
                this.overlay.h();
                final ActionBarOverlayLayout overlay = this.overlay;
                overlay.x = overlay.e.animate().translationY(0.0f).setListener(overlay.y);
                break;
            }

            default: {
                this.overlay.h();
                final ActionBarOverlayLayout overlay2 = this.overlay;
                // Uses the height at run time, e.g. a 56 px view moves to -56.
                overlay2.x = overlay2.e.animate().translationY(-overlay2.e.getHeight()).setListener(overlay2.y);
                break;
            }
        }
    }
}
