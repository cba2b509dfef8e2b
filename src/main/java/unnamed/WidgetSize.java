/*
 * Derives a widget's layout size, content height and padding from the minimum size the
 * AppWidgetManager reports for it, using 250 by 220 when there is no valid id. The constructor
 * only stores the four values.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.BaseBundle;

public final class WidgetSize {
    public final int width;
    public final int height;
    public final int contentHeight;
    public final int padding;

    public WidgetSize(int width, int height, int contentHeight, int padding) {
        this.width = width;
        this.height = height;
        this.contentHeight = contentHeight;
        this.padding = padding;
    }

    public static WidgetSize forWidget(Context context, int appWidgetId) {
        int minWidth;
        int minHeight;

        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Read the widget's current minimum size
            BaseBundle options = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId);
            // The same defaults apply when the options bundle lacks either key.
            minWidth = options.getInt("appWidgetMinWidth", 250);
            minHeight = options.getInt("appWidgetMinHeight", 220);
        } else {
            // Fallback if no appWidgetId is provided
            minWidth = 250;
            minHeight = 220;
        }

        // Subtracts margins with floors of 120 and 72; the 250 by 220 default gives 230 and 154.
        int calculatedWidth = Math.max(120, minWidth - 20);
        int calculatedHeight = Math.max(72, minHeight - 66);

        int minWidthFloor = 176;
        int minHeightFloor = 220;

        // 230 * 0.84 rounds to 193, above the 176 floor, so the default width is 193.
        int layoutWidth = Math.max(minWidthFloor, Math.round(calculatedWidth * 0.84f));
        // The 220 floor wins until minHeight reaches 306, where round(240 * 0.92) = 221.
        int layoutHeight = Math.max(minHeightFloor, Math.round(calculatedHeight * 0.92f));

        // Below 220 gives 4, 220 to 329 gives 6, 330 and up gives 8; the default 250 gives 6.
        int padding = minWidth < 220 ? 4 : (minWidth < 330 ? 6 : 8);

        // (220 + 10) / 0.9 is about 255.6, which rounds up to a content height of 256.
        int calculatedContentHeight = (int) Math.ceil((layoutHeight + 10) / 0.90f);

        return new WidgetSize(layoutWidth, layoutHeight, calculatedContentHeight, padding);
    }
}
