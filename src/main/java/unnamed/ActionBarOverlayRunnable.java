/*
 * Runnable that animates overlay.e vertically. Mode 0 animates translationY back to 0, and any
 * other mode animates it to minus its own height. Both first call h() and then store the new
 * animator in x, with y as its listener.
 */
package unnamed;

import androidx.appcompat.widget.ActionBarOverlayLayout;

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
                this.overlay.h();
                this.overlay.x = this.overlay.e.animate().translationY(0.0f).setListener(this.overlay.y);
                break;
            }

            default: {
                this.overlay.h();
                this.overlay.x = this.overlay.e.animate().translationY(-this.overlay.e.getHeight()).setListener(this.overlay.y);
                break;
            }
        }
    }
}
