/*
 * Computes a descendant view's bounds in a CoordinatorLayout's coordinates by building a matrix
 * from each ancestor's position, scroll and transform, then mapping the view's local rect through
 * it. The Matrix and RectF are cached per thread and reused on every call from that thread.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class DescendantRectHelper {
    public static final ThreadLocal matrixCache = new ThreadLocal();
    public static final ThreadLocal rectFCache = new ThreadLocal();

    public static void getDescendantRect(CoordinatorLayout parent, View descendant, Rect out) {
        out.set(0, 0, descendant.getWidth(), descendant.getHeight());

        Matrix matrix = (Matrix) matrixCache.get();
        if (matrix == null) {
            matrix = new Matrix();
            matrixCache.set(matrix);
        } else {
            // A reused matrix still holds the previous call's transform, so it must be reset.
            matrix.reset();
        }

        concatAncestorMatrix(parent, descendant, matrix);

        RectF rectF = (RectF) rectFCache.get();
        if (rectF == null) {
            rectF = new RectF();
            rectFCache.set(rectF);
        }

        rectF.set(out);
        matrix.mapRect(rectF);
        // Adding 0.5 before truncating rounds non-negative values to the nearest integer, but a
        // negative value such as -1.3 becomes -0.8 and truncates to 0.
        out.set((int) (rectF.left + 0.5f), (int) (rectF.top + 0.5f), (int) (rectF.right + 0.5f), (int) (rectF.bottom + 0.5f));
    }

    /**
     * Recurses up to the view just below parent first, so outer ancestors' offsets are applied
     * first; each level then pre-translates by its parent's negative scroll, its own left and top,
     * and its transform. Example: a view at left 10 inside a parent at left 100 scrolled by 30
     * maps x 0 to 100 - 30 + 10 = 80.
     */
    public static void concatAncestorMatrix(CoordinatorLayout parent, View view, Matrix matrix) {
        ViewParent viewParent = view.getParent();
        if (viewParent instanceof View && viewParent != parent) {
            View parentView = (View) viewParent;
            concatAncestorMatrix(parent, parentView, matrix);
            matrix.preTranslate(-parentView.getScrollX(), -parentView.getScrollY());
        }

        matrix.preTranslate(view.getLeft(), view.getTop());

        if (!view.getMatrix().isIdentity()) {
            matrix.preConcat(view.getMatrix());
        }
    }
}
