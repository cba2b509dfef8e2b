package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Every constructor starts with insetsDirty true, pendingInvalidate false and an empty
 * insetsRect. The copy constructor goes through the plain LayoutParams constructor, so only width
 * and height carry over.
 */
public class CoordinatorLayoutParams extends ViewGroup.MarginLayoutParams {
    public RecyclerView.ViewHolder viewHolder;
    public boolean insetsDirty;
    public boolean pendingInvalidate;
    public final Rect insetsRect;

    public CoordinatorLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        insetsRect = new Rect();
        insetsDirty = true;
    }

    public CoordinatorLayoutParams(int width, int height) {
        super(width, height);
        insetsRect = new Rect();
        insetsDirty = true;
    }

    public CoordinatorLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
        insetsRect = new Rect();
        insetsDirty = true;
    }

    public CoordinatorLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
        insetsRect = new Rect();
        insetsDirty = true;
    }

    public CoordinatorLayoutParams(CoordinatorLayoutParams source) {
        super((ViewGroup.LayoutParams) source);
        insetsRect = new Rect();
        insetsDirty = true;
    }
}
