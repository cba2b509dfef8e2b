/*
 * Ripple color helpers. One replaces a null list with a fully transparent color and, on older
 * platforms, logs a warning when the default color is transparent but the enabled-pressed color is
 * not. The other reports whether a state set is enabled and also focused, pressed or hovered.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

public abstract class RippleUtils {
    public static final String TAG;
    public static final int[] ENABLED_PRESSED_STATES;

    public static ColorStateList ensureDefaultColor(final ColorStateList rippleColor) {
        if (rippleColor == null) {
            return ColorStateList.valueOf(0);
        }
        // O_MR1 is API 27; the warning only logs, and the list is returned unchanged either way.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 && Color.alpha(rippleColor.getDefaultColor()) == 0 && Color.alpha(rippleColor.getColorForState(RippleUtils.ENABLED_PRESSED_STATES, 0)) != 0) {
            Log.w(RippleUtils.TAG, "Use a non-transparent color for the default color as it will be used to finish ripple animations.");
        }
        return rippleColor;
    }

    public static boolean isEnabledAndInteractive(final int[] stateSet) {
        boolean containsEnabled = false;
        boolean containsInteractiveState = false;
        for (final int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                containsEnabled = true;
            } else if (state == android.R.attr.state_focused || state == android.R.attr.state_pressed || state == android.R.attr.state_hovered) {
                containsInteractiveState = true;
            }
        }
        // Both flags are required: {enabled, pressed} gives true, while {enabled} alone, {pressed}
        // alone or an empty array gives false.
        return containsEnabled && containsInteractiveState;
    }

    static {
        TAG = RippleUtils.class.getSimpleName();
        ENABLED_PRESSED_STATES = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed};
    }
}
