/*
 * Chooses a ViewUtilsImpl for the running API level once at class load (ViewUtilsApi29 from Q on)
 * and forwards setLeftTopRightBottom to it. The same static block builds the ViewPropertyAdapter
 * for translation alpha and one for clip bounds.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

public abstract class ViewBoundsCompat {
    public static ViewUtilsImpl viewUtilsImpl;
    public static final ViewPropertyAdapter TRANSLATION_ALPHA;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            viewUtilsImpl = new ViewUtilsApi29();
        } else {
            viewUtilsImpl = new ViewUtilsImpl();
        }

        TRANSLATION_ALPHA = new ViewPropertyAdapter(Float.class, "translationAlpha", (byte) 6);
        new ViewPropertyAdapter(Rect.class, "clipBounds", (byte) 7);
    }

    public static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        // Every call goes through the implementation chosen in the static block.
        viewUtilsImpl.setLeftTopRightBottom(view, left, top, right, bottom);
    }
}
