/*
 * Wraps the platform WindowInsets held by the base class, forwarding consume and consumed checks
 * to it and returning new WindowInsetsCompat wrappers for consumed results. Stable insets are
 * built once from the four platform edge values and cached in stableInsets until setStableInsets
 * replaces them.
 */
package unnamed;

import android.view.WindowInsets;

public class ConsumingWindowInsets extends BaseWindowInsets {
    public Insets stableInsets;

    public ConsumingWindowInsets(WindowInsetsCompat windowInsetsCompat, WindowInsets windowInsets) {
        super(windowInsetsCompat, windowInsets);
        this.stableInsets = null;
    }

    @Override
    public WindowInsetsCompat consumeSystemWindowInsets() {
        return WindowInsetsCompat.toWindowInsetsCompat(this.platformInsets.consumeSystemWindowInsets(), null);
    }

    @Override
    public WindowInsetsCompat consumeStableInsets() {
        return WindowInsetsCompat.toWindowInsetsCompat(this.platformInsets.consumeStableInsets(), null);
    }

    @Override
    public final Insets getStableInsets() {
        // A null cache, whether set by the constructor or by setStableInsets(null), is rebuilt
        // from the platform values on the next call.
        if (this.stableInsets == null) {
            this.stableInsets = Insets.of(this.platformInsets.getStableInsetLeft(), this.platformInsets.getStableInsetTop(), this.platformInsets.getStableInsetRight(), this.platformInsets.getStableInsetBottom());
        }
        return this.stableInsets;
    }

    @Override
    public boolean isConsumed() {
        return this.platformInsets.isConsumed();
    }

    @Override
    public void setStableInsets(Insets insets) {
        this.stableInsets = insets;
    }
}
