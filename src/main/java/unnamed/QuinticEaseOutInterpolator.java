/*
 * Quintic ease-out curve, (f - 1)^5 + 1, which maps 0 to 0 and 1 to 1 and rises fast before
 * slowing. Example: 0.5 gives 1 - 0.03125 = 0.96875.
 */
package unnamed;

import android.view.animation.Interpolator;

public final class QuinticEaseOutInterpolator implements Interpolator
{
    public final byte type;

    public QuinticEaseOutInterpolator(byte type) {
        this.type = type;
    }

    @Override
    public final float getInterpolation(float f) {
        f -= 1.0f;
        return f * f * f * f * f + 1.0f;
    }
}
