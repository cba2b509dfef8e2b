package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.List;

import galrotix.quickreminder.R;

/**
 * Notification style that wraps the builder's custom content views in a decorated
 * template on API levels below 24.
 */
public final class CustomBigNotificationBuilder extends NotificationStyle2 {

    @Override
    public final RemoteViews makeBigContentView() {
        // On API 24 and above no wrapper is built and null is returned; wrapping happens only
        // below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return null;

        // Prefer the big content view, fall back to the normal content view.
        RemoteViews remote = builder.bigContentView;

        // When no big view is set, the normal content view is wrapped instead.
        if(remote == null) {
            remote = builder.contentView;
        }

        if (remote != null) {
            // Wrapping the remote view to be able to customize the look:
            return buildCustomBigView(remote, true);
        }

        // Null when neither the big nor the normal content view is set.
        return null;
    }

    @Override
    public final RemoteViews makeContentView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return null;

        // showActions is false here, so buildCustomBigView adds no action buttons to the collapsed view.
        if (builder.contentView != null) {

            // Wrapping the remote view to be able to customize the look:
            return buildCustomBigView(builder.contentView, false);
        }

        return null;
    }

    @Override
    public final void prepareHeadsUpContentView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return;
        RemoteViews headsupView = builder.contentView;
    }

    /**
     * Builds the decorated template around a clone of innerView. Action buttons are added only
     * when showActions is true. Returns null if a small icon is set but the context is null.
     */
    public final RemoteViews buildCustomBigView(
            RemoteViews innerView, boolean showActions) {
        Resources res = builder.context.getResources();

        RemoteViews big = new RemoteViews(builder.context.getPackageName(),
                R.layout.notification_template_custom_big);

        // Large icon: the small icon drawn in white on a tinted circular background
        if (builder.notification.icon != 0) {
            big.setViewVisibility(R.id.icon, View.VISIBLE);
            int largeIconWidth = res
                    .getDimensionPixelSize(R.dimen.notification_large_icon_width);
            int bigCircleMargin = res
                    .getDimensionPixelSize(R.dimen.notification_big_circle_margin);
            // Example: a 64 px icon width with a 12 px margin gives a 52 px background; with a 24
            // px small icon, margin below is (52 - 24) / 2 = 14, which centres the icon.
            int backgroundSize = largeIconWidth - bigCircleMargin;
            int smallIconSize = res
                    .getDimensionPixelSize(R.dimen.notification_small_icon_size_as_large);

            int resourceId = builder.notification.icon;
            int backgroundColor = builder.iconColor;

            Context context = builder.context;
            if (context == null) {
                DebugLog.error("Context must not be null.");
                return null;
            }

            // Large icon background
            Bitmap bitmap = tintBitmap(IconCompat.createWithResource(context.getResources(),
                    context.getPackageName(), R.drawable.notification_icon_background),
                    backgroundColor, backgroundSize);
            Canvas c = new Canvas(bitmap);

            // mutate() stops the colour filter from reaching other users of the same drawable
            // resource.
            Drawable iconDrawable = builder.context.getResources().getDrawable(resourceId).mutate();
            iconDrawable.setFilterBitmap(true);
            int margin = (backgroundSize - smallIconSize) / 2;
            iconDrawable.setBounds(margin,
                    margin,
                    smallIconSize + margin,
                    smallIconSize + margin);
            // SRC_ATOP keeps the icon's alpha and replaces its colour with opaque white.
            iconDrawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
            iconDrawable.draw(c);

            big.setImageViewBitmap(R.id.icon, bitmap);
        }
        // Title if there is one
        CharSequence title = builder.contentTitle;
        if (title != null) {
            big.setTextViewText(R.id.title, title);
        }

        CharSequence text = builder.contentText;
        boolean hasLine3 = false;
        if (text != null) {
            big.setTextViewText(R.id.text, text);
            hasLine3 = true;
        }

        // The info view is always hidden in this template.
        big.setViewVisibility(R.id.info, View.GONE);

        boolean hasTime = false;
        long whenTime = 0;
        // Time is shown only when showWhen is true and notification.when is non-zero.
        if ((builder.showWhen ? builder.notification.when : 0L) != 0L) {
            if (builder.usesChronometer) {
                big.setViewVisibility(R.id.chronometer, View.VISIBLE);
                whenTime = builder.showWhen ? builder.notification.when : 0;
                // Converts the wall-clock "when" to the elapsed-realtime base the chronometer
                // counts from. Example: "when" 5000 ms ago gives base = elapsedRealtime - 5000, so
                // the chronometer shows 0:05.
                big.setLong(R.id.chronometer, "setBase",
                        SystemClock.elapsedRealtime() - System.currentTimeMillis() + whenTime);
                big.setBoolean(R.id.chronometer, "setStarted", true);
            } else {
                big.setViewVisibility(R.id.time, View.VISIBLE);
                big.setLong(R.id.time, "setTime", builder.showWhen ? builder.notification.when : 0);
            }
            hasTime = true;
        }
        big.setViewVisibility(R.id.right_side, (hasTime) ? View.VISIBLE
                : View.GONE);
        big.setViewVisibility(R.id.line3, hasLine3 ? View.VISIBLE
                : View.GONE);

        // Add custom actions to our inner, remoteviews.
        big.removeAllViews(R.id.actions);
        List<NotificationAction> normalActions = builder.actions != null ? new ArrayList<>(builder.actions) : null;
        // Works on a copy of builder.actions. Buttons need a non-empty list and showActions true.
        boolean hasActions = normalActions != null && !normalActions.isEmpty() && showActions;
        int actionsVisibility;
        if (hasActions) {
            // Up to 3 action buttons
            int N = normalActions.size();
            // Only the first 3 actions are shown; the rest are dropped.
            if (N > 3) N = 3;
            for (int i = 0; i < N; i++) {
                final NotificationAction action = normalActions.get(i);
                // An action with no intent uses the tombstone layout and gets no click handler.
                final boolean tombstone = (action.actionIntent == null);
                CharSequence actionTitle = action.title;
                final RemoteViews button = new RemoteViews(builder.context.getPackageName(),
                        tombstone ? R.layout.notification_action_tombstone : R.layout.notification_action);
                IconCompat actionIcon = action.getIcon();
                if(actionIcon != null) {
                    int actionTintColor = builder.context.getResources().getColor(R.color.notification_action_color_filter);
                    Bitmap iconBitmap = tintBitmap(actionIcon, actionTintColor,0);
                    button.setImageViewBitmap(R.id.action_image,
                            iconBitmap);
                }

                button.setTextViewText(R.id.action_text, actionTitle);
                if (!tombstone) {
                    button.setOnClickPendingIntent(R.id.action_container, action.actionIntent);
                }
                button.setContentDescription(R.id.action_container, actionTitle);
                big.addView(R.id.actions, button);
            }
            actionsVisibility = View.VISIBLE;
        }else {
            actionsVisibility = View.GONE;
        }
        big.setViewVisibility(R.id.actions, actionsVisibility);
        big.setViewVisibility(R.id.action_divider, actionsVisibility);

        // These are hidden after being filled; the cloned inner view supplies the visible content.
        // line3 visibility still follows whether contentText was set.
        big.setViewVisibility(R.id.title, View.GONE);
        big.setViewVisibility(R.id.text2, View.GONE);
        big.setViewVisibility(R.id.text, View.GONE);

        // Adding the style remoteview:
        big.removeAllViews(R.id.notification_main_column);
        // A clone is attached, so the caller's RemoteViews object is not added into this layout.
        big.addView(R.id.notification_main_column, innerView.clone());

        big.setViewVisibility(R.id.notification_main_column,  View.VISIBLE);

        // Top padding interpolated between the normal and large-text values by font scale
        Resources resources = builder.context.getResources();
        int topPad = resources.getDimensionPixelSize(R.dimen.notification_top_pad);
        int topPadLarge = resources.getDimensionPixelSize(R.dimen.notification_top_pad_large_text);
        float fontScale = resources.getConfiguration().fontScale;
        // Font scale is clamped to [1, 1.3], so largeFactor stays in [0, 1].
        if (fontScale < 1f) {
            fontScale = 1f;
        } else if (fontScale > 1.3f) {
            fontScale = 1.3f;
        }
        float largeFactor = (fontScale - 1f) / (1.3f - 1f);

        // Example: fontScale 1.15 gives factor 0.5; with pads of 16 and 10 px, padding = 0.5*16 +
        // 0.5*10 = 13 px.
        float largePadding = ((1 - largeFactor) * topPad) + (largeFactor * topPadLarge);

        big.setViewPadding(R.id.notification_main_column_container, 0, Math.round(largePadding), 0, 0);

        return big;
    }
}
