package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Every constructor starts with behaviorEnabled true, blocksInteraction false and an empty
 * insetsRect. The copy constructor goes through the plain LayoutParams constructor, so only width
 * and height carry over.
 */
public class CoordinatorLayoutParams extends ViewGroup.MarginLayoutParams {
    public CoordinatorBehavior behavior;
    public boolean behaviorEnabled;
    public boolean blocksInteraction;
    public final Rect insetsRect;

    public CoordinatorLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        insetsRect = new Rect();
        behaviorEnabled = true;
    }

    public CoordinatorLayoutParams(int width, int height) {
        super(width, height);
        insetsRect = new Rect();
        behaviorEnabled = true;
    }

    public CoordinatorLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
        insetsRect = new Rect();
        behaviorEnabled = true;
    }

    public CoordinatorLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
        insetsRect = new Rect();
        behaviorEnabled = true;
    }

    public CoordinatorLayoutParams(CoordinatorLayoutParams source) {
        super((ViewGroup.LayoutParams) source);
        insetsRect = new Rect();
        behaviorEnabled = true;
    }
}
