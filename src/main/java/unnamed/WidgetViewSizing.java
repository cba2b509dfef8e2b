/*
 * Static helpers that set a widget card's root width and height, or its preview's height, in dp on
 * a RemoteViews; setViewLayoutWidth/Height exist only from API 31, so callers have to gate these
 * calls on the platform version.
 */
package unnamed;

import android.util.TypedValue;
import android.widget.RemoteViews;

import galrotix.quickreminder.R;

/**
 * API 31+ size calls on a widget card (outlined RemoteViews.setViewLayoutWidth/Height); sizes in dp.
 */
public final class WidgetViewSizing {
    public static void applyWidth(RemoteViews views, int widthDp) {
        views.setViewLayoutWidth(R.id.widgetItemRoot, widthDp, TypedValue.COMPLEX_UNIT_DIP);
    }

    public static void applyHeight(RemoteViews views, int heightDp) {
        views.setViewLayoutHeight(R.id.widgetItemRoot, heightDp, TypedValue.COMPLEX_UNIT_DIP);
    }

    public static void applyPreviewHeight(RemoteViews views, int heightDp) {
        views.setViewLayoutHeight(R.id.widgetItemPreview, heightDp, TypedValue.COMPLEX_UNIT_DIP);
    }
}
