/*
 * A ScrollView whose height is capped so it and its visible siblings fit on the visible screen,
 * less a margin above and below. The two attributes read in the constructor set an optional hard
 * cap and the margin size. onMeasure works out the cap from the visible display height and the
 * siblings' heights, then measures with AT_MOST. The useExactHeight switch lets an EXACTLY spec
 * from the parent pass straight through instead.
 */
package galrotix.quickreminder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class MaxHeightScrollView extends ScrollView {
    /**
     * Zero, the default, means no fixed cap and leaves only the screen-based limit.
     */
    public final int maxHeight;
    public final int screenMargin;
    public boolean useExactHeight;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
        maxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightScrollView_maxHeight, 0);
        // The default margin is 32dp rounded to pixels; at density 2.0 that is 64.5, so 64 px.
        screenMargin = a.getDimensionPixelSize(R.styleable.MaxHeightScrollView_screenMargin, (int) (32 * getResources().getDisplayMetrics().density + 0.5f));
        a.recycle();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an EXACTLY spec passes through here; AT_MOST and UNSPECIFIED specs still get the
        // computed cap.
        if (useExactHeight) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            if (mode == MeasureSpec.EXACTLY) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
        }

        // Example: visible height 2000, siblings 400 and margin 64 give 2000 - 400 - 128 = 1472.
        int maxAllowedHeight = getVisibleDisplayHeight() - getMeasuredSiblingHeight() - (2 * screenMargin);

        int actualMaxHeight = this.maxHeight > 0 ? this.maxHeight : Integer.MAX_VALUE;
        // Negative room is clamped to 0; with maxHeight 1000 the 1472 above becomes 1000.
        int height = Math.min(actualMaxHeight, Math.max(0, maxAllowedHeight));

        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);

        if (specMode != MeasureSpec.UNSPECIFIED) {
            // An UNSPECIFIED spec's size carries no limit, so it is skipped; with AT_MOST 900 the
            // 1000 above becomes 900.
            height = Math.min(specSize, height);
        }

        int finalMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, finalMeasureSpec);
    }

    /**
     * Adds the parent's own top and bottom margins plus the height and vertical margins of every
     * visible sibling other than this view; GONE children take no space and are skipped.
     */
    private int getMeasuredSiblingHeight() {
        if (!(getParent() instanceof ViewGroup)) {
            return 0;
        }
        ViewGroup parentGroup = (ViewGroup) getParent();
        int totalHeight = 0;

        ViewGroup.LayoutParams parentParams = parentGroup.getLayoutParams();
        if (parentParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) parentParams;
            totalHeight += marginParams.topMargin + marginParams.bottomMargin;
        }

        for (int i = 0; i < parentGroup.getChildCount(); i++) {
            View childView = parentGroup.getChildAt(i);
            if (childView == this || childView.getVisibility() == View.GONE) {
                continue;
            }
            
            // Siblings may not be measured yet, so the height falls back in order to the laid-out
            // height, a positive fixed layout height, and finally the minimum height.
            int childHeight = childView.getMeasuredHeight(); 
            if (childHeight <= 0) {
                childHeight = childView.getHeight();
            }
            if (childHeight <= 0) {
                ViewGroup.LayoutParams childParams = childView.getLayoutParams();
                if (childParams != null && childParams.height > 0) {
                    childHeight = childParams.height;
                } else {
                    childHeight = Math.max(0, childView.getMinimumHeight());
                }
            }

            int childMargins = 0;
            ViewGroup.LayoutParams params = childView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                childMargins += marginParams.topMargin + marginParams.bottomMargin;
            }

            totalHeight += childHeight + childMargins;
        }
        return totalHeight;
    }

    /**
     * A visible frame no taller than 320dp is taken as not yet meaningful, and the full screen
     * height is used instead; at density 3.0 the threshold is 960 px.
     */
    private int getVisibleDisplayHeight() {
        Rect visibleFrame = new Rect();
        View decorView = getRootView();
        if (decorView != null) {
            decorView.getWindowVisibleDisplayFrame(visibleFrame);
        }
        int thresholdPx = (int) (320 * getResources().getDisplayMetrics().density + 0.5f);
        if (visibleFrame.height() > thresholdPx) {
            return visibleFrame.height();
        }
        return getResources().getDisplayMetrics().heightPixels;
    }

    public void setUseExactHeight(boolean useExactHeight) {
        // Layout is requested only when the value actually changes, so repeated calls with the
        // same value cost nothing.
        if (this.useExactHeight != useExactHeight) {
            this.useExactHeight = useExactHeight;
            requestLayout();
        }
    }
}
