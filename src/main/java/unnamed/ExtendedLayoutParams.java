/*
 * Layout params for a coordinator-style parent that add a single anchorInfo slot. Each constructor
 * only forwards to the matching superclass constructor, so anchorInfo starts out null.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class ExtendedLayoutParams extends CoordinatorLayoutParams {
    public AnchorInfo anchorInfo;

    public ExtendedLayoutParams(int width, int height) {
        super(width, height);
    }

    public ExtendedLayoutParams(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedLayoutParams(final ViewGroup.LayoutParams source) {
        super(source);
    }

    public ExtendedLayoutParams(final ViewGroup.MarginLayoutParams source) {
        super(source);
    }
}
