package unnamed;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.TypedValue;
import android.widget.RemoteViews;

import galrotix.quickreminder.R;

/**
 * API 31+ calls outlined from the widget provider and the recording service.
 */
public final class RemoteViewsCompat {
    /** Height of the widget's card stack in dp. */
    public static void applyHeight(RemoteViews views, int heightDp) {
        views.setViewLayoutHeight(R.id.widgetList, heightDp, TypedValue.COMPLEX_UNIT_DIP);
    }

    public static MediaRecorder createRecorder(Context context) {
        return new MediaRecorder(context);
    }
}
