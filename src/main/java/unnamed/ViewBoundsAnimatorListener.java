/*
 * Keeps a BoundsHolder reference but overrides no callbacks, so every animator event gets the
 * adapter's empty defaults.
 */
package unnamed;

import android.animation.AnimatorListenerAdapter;

public final class ViewBoundsAnimatorListener extends AnimatorListenerAdapter {
    private BoundsHolder mViewBounds;

    public ViewBoundsAnimatorListener(BoundsHolder viewBounds) {
        this.mViewBounds = viewBounds;
    }
}
