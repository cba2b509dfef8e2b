/*
 * Supplies the rows of a reminder collection widget. onCreate and onDataSetChanged reload the
 * reminder list and re-read the widget's size, and getViewAt builds each row from those cached
 * values. For each row, a StaticLayout measures how many message lines fit, and when an image
 * preview exists the remaining height is split between text and image. Checklist reminders fill up
 * to eight fixed row views instead of the single message view. Tapping a row supplies a fill-in
 * Intent that opens ViewReminder with the reminder's id, title, content and image path.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.io.File;
import java.util.ArrayList;

import galrotix.quickreminder.R;
import galrotix.quickreminder.ViewReminder;

public final class ReminderWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * These three arrays are parallel, one entry per checklist row slot; fillListRows never shows
     * more rows than the shortest of them holds.
     */
    public static final int[] rowIds = {
            R.id.widgetListRow1, R.id.widgetListRow2, R.id.widgetListRow3, R.id.widgetListRow4,
            R.id.widgetListRow5, R.id.widgetListRow6, R.id.widgetListRow7, R.id.widgetListRow8
    };
    public static final int[] textIds = {
            R.id.widgetListText1, R.id.widgetListText2, R.id.widgetListText3, R.id.widgetListText4,
            R.id.widgetListText5, R.id.widgetListText6, R.id.widgetListText7, R.id.widgetListText8
    };
    public static final int[] markIds = {
            R.id.widgetListMark1, R.id.widgetListMark2, R.id.widgetListMark3, R.id.widgetListMark4,
            R.id.widgetListMark5, R.id.widgetListMark6, R.id.widgetListMark7, R.id.widgetListMark8
    };
    public final Context context;
    public final int widgetId;
    /**
     * Used only for measuring in buildLayout, so its size comes from the same dimension resource
     * as the message text.
     */
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both items and metrics are replaced on every refresh; getViewAt reads them, so row sizes
     * follow the last refresh.
     */
    public ArrayList<ReminderEntry> items = new ArrayList<>();
    public WidgetSize metrics;

    public ReminderWidgetFactory(Context context, int widgetId) {
        this.context = context;
        this.widgetId = widgetId;
        // Metrics are computed here as well, so applyPadding has a size even before the first
        // refresh.
        metrics = WidgetSize.forWidget(context, widgetId);
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.widget_item_message_text));
    }

    @Override
    public final void onCreate() {
        // The first load reuses the same path as a later refresh.
        onDataSetChanged();
    }

    @Override
    public final void onDataSetChanged() {
        items = DialogHelper.loadReminders(context);
        metrics = WidgetSize.forWidget(context, widgetId);
    }

    @Override
    public final void onDestroy() {
        // After clearing, getCount reports 0.
        items.clear();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final RemoteViews getViewAt(int position) {
        // An index outside the current list yields an invisible placeholder instead of an
        // IndexOutOfBoundsException.
        if (position < 0 || position >= items.size()) {
            return createPlaceholderView();
        }

        ReminderEntry item = items.get(position);

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_reminder_item);
        applyPadding(rv);

        String title = item.title, id = item.id;
        int color = item.color;
        String priority = item.priority;
        String imagePath = item.imagePath;
        String messageContent = item.messageContent;
        String messageText = item.message;
        boolean isChecklist = item.checklist;
        boolean hasTitle = !title.isEmpty();

        // Checklist items are parsed from messageContent, not from message; for a checklist,
        // hasText means at least one item was parsed.
        ArrayList<ChecklistItem> checklist = isChecklist
                ? ReminderUtils.parseChecklist(messageContent)
                : new ArrayList<ChecklistItem>();
        boolean hasText = isChecklist ? checklist.size() > 0 : !messageText.isEmpty();

        Bitmap image = null;
        if (imagePath != null && !imagePath.isEmpty() && new File(imagePath).exists()) {
            // This first pass decodes only the dimensions, without allocating pixels.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, bounds);
            if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                // Targets use the widget size with floors of 176 by 220 dp, capped at 1280 px; a
                // 300 dp wide widget at density 2 gives 600 px.
                int maxPreviewWidthPx = Math.min(1280, dpToPx(Math.max(176, metrics.width)));
                int maxPreviewHeightPx = Math.min(1280, dpToPx(Math.max(220, metrics.height)));
                BitmapFactory.Options decode = new BitmapFactory.Options();
                decode.inSampleSize = 1;
                // The sample size doubles only while a further halving still leaves both sides at
                // or above their targets. Example: a 4000x3000 image with targets 600x800 stops at
                // 2, because 3000/4 = 750 is below 800, so it decodes at 2000x1500.
                while (bounds.outWidth / (decode.inSampleSize * 2) >= maxPreviewWidthPx
                        && bounds.outHeight / (decode.inSampleSize * 2) >= maxPreviewHeightPx) {
                    decode.inSampleSize *= 2;
                }

                Bitmap original = BitmapFactory.decodeFile(imagePath, decode);
                if (original != null) {
                    // Continuing the example, the scale is min(600/2000, 800/1500) = 0.3, which
                    // gives 600x450; a scale of 1 or more means the bitmap already fits and only
                    // its corners are rounded.
                    float fitScale = Math.min((float) maxPreviewWidthPx / original.getWidth(),
                            (float) maxPreviewHeightPx / original.getHeight());
                    if (fitScale >= 1f) {
                        image = ReminderUtils.roundCorners(context, original);
                    } else {
                        // The Math.max(1, …) floors keep both target sides positive, as
                        // createScaledBitmap requires.
                        Bitmap scaled = Bitmap.createScaledBitmap(original,
                                Math.max(1, Math.round(original.getWidth() * fitScale)),
                                Math.max(1, Math.round(original.getHeight() * fitScale)), true);
                        image = ReminderUtils.roundCorners(context, scaled);
                    }
                }
            }
        }
        boolean hasImage = image != null;

        // These values are in dp, as countFittingLines and measureLinesDp take them.
        int contentWidthDp = Math.max(48, metrics.width - metrics.padding - 16);
        // Example: height 250 and padding 8 give 226; with title, text and image, textHeightDp =
        // 226 - 58 - 6 - 6 = 156.
        int availableHeightDp = Math.max(72, metrics.height - metrics.padding - 16);
        int textHeightDp = availableHeightDp - (hasTitle ? 58 : 30) - (hasText ? 6 : 0);
        textHeightDp -= hasImage ? 6 : 0;
        textHeightDp = Math.max(1, textHeightDp);

        // Split the remaining height between message lines and the image preview
        TextFit textFit;
        // With no image, all height goes to text; with no text, the line count is just 1.
        if (!hasImage) {
            textFit = new TextFit(hasText ? countFittingLines(contentWidthDp, textHeightDp, messageText) : 1, 0);
        } else if (!hasText) {
            // With an image but no text, the whole height goes to the preview, and the line count
            // of 1 is not shown.
            textFit = new TextFit(1, textHeightDp);
        } else {
            // With 156 dp: the minimum is 64, the desired height is max(64, round(112.32)) = 112,
            // and text first gets round(68.64) = 69 dp; the image then takes what the measured
            // lines leave, capped at 112.
            int minimumImageHeightDp = Math.min(64, textHeightDp);
            int desiredImageHeightDp = Math.max(64, Math.round(textHeightDp * 0.72f));
            int lines = countFittingLines(contentWidthDp, Math.max(1, Math.round(textHeightDp * 0.44f)), messageText);

            int usedByText = measureLinesDp(contentWidthDp, lines, messageText);
            int availableForImage = Math.max(1, textHeightDp - usedByText);
            int imageHeight = Math.min(availableForImage, desiredImageHeightDp);

            // If the text left less than the minimum, lines are recounted within textHeight minus
            // the minimum, and the image receives the remainder but never less than the minimum.
            if (imageHeight < minimumImageHeightDp) {
                lines = countFittingLines(contentWidthDp, Math.max(1, textHeightDp - minimumImageHeightDp),
                        messageText);
                imageHeight = Math.max(minimumImageHeightDp, textHeightDp - measureLinesDp(contentWidthDp, lines,
                        messageText));
            }
            textFit = new TextFit(lines, imageHeight);
        }
        // The same line count also caps how many checklist rows are shown.
        int lines = textFit.lines;

        rv.setTextViewText(R.id.widgetItemStatus, item.status);
        rv.setTextViewText(R.id.widgetPriorityNumber, priority);
        rv.setTextViewText(R.id.widgetItemTitle, title);
        rv.setTextViewText(R.id.widgetItemMessage, messageText);
        rv.setViewVisibility(R.id.widgetPriorityNumber, priority.isEmpty() ? View.GONE : View.VISIBLE);
        rv.setViewVisibility(R.id.widgetItemTitle, hasTitle ? View.VISIBLE : View.GONE);
        rv.setViewVisibility(R.id.widgetItemMessage, hasText && !isChecklist ? View.VISIBLE : View.GONE);
        rv.setViewVisibility(R.id.widgetListMessage, hasText && isChecklist ? View.VISIBLE : View.GONE);
        rv.setInt(R.id.widgetItemTitle, "setMaxLines", 1);
        rv.setInt(R.id.widgetItemMessage, "setMaxLines", lines);
        rv.setInt(R.id.widgetAccent, "setBackgroundColor", color);
        rv.setTextColor(R.id.widgetPriorityNumber, color);
        // A non-checklist passes an empty list, which hides all eight rows.
        if (isChecklist) {
            fillListRows(rv, checklist, lines);
        } else {
            fillListRows(rv, new ArrayList<ChecklistItem>(), 0);
        }

        // An alarm icon takes precedence over the saved icon, and either one over the pin.
        rv.setImageViewResource(R.id.widgetItemIcon, item.alarmOn
                ? R.drawable.ic_alarm_on_black_24dp
                : item.saved ? R.drawable.ic_save_black_24dp : R.mipmap.pin_icon);
        if (!hasImage) {
            rv.setViewVisibility(R.id.widgetItemPreview, View.GONE);
        } else {
            rv.setImageViewBitmap(R.id.widgetItemPreview, image);
            rv.setViewVisibility(R.id.widgetItemPreview, View.VISIBLE);
            // The preview height is applied explicitly only on API 31 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                WidgetViewSizing.applyPreviewHeight(rv, textFit.previewHeight);
            }
        }

        Intent fillInIntent = new Intent(context, ViewReminder.class);
        // Appending the id makes each row's action distinct, so intents for different reminders
        // differ under Intent.filterEquals, which ignores extras.
        fillInIntent.setAction("com.example.quickreminder.WIDGET_VIEW_".concat(id));
        fillInIntent.putExtra("notificationID", id);
        fillInIntent.putExtra("title", title);
        fillInIntent.putExtra("messageContent", messageContent);
        fillInIntent.putExtra("imagePath", imagePath);
        fillInIntent.putExtra("com.example.quickreminder.extra.FROM_HISTORY_VIEW", false);
        rv.setOnClickFillInIntent(R.id.widgetItemRoot, fillInIntent);

        return rv;
    }

    @Override
    public final RemoteViews getLoadingView() {
        // The loading view is the same invisible placeholder as an out-of-range row.
        return createPlaceholderView();
    }

    @Override
    public final int getViewTypeCount() {
        // Real rows and placeholders share one layout, hence a single view type.
        return 1;
    }

    @Override
    public final long getItemId(int position) {
        // Out-of-range positions return the position itself; ids that do not parse as a long all
        // yield 0.
        if (position < 0 || position >= items.size()) {
            return position;
        }
        try {
            return Long.parseLong(items.get(position).id);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    /**
     * The root is INVISIBLE rather than GONE, so the row keeps its padded size while every text is
     * blank and every optional view is hidden.
     */
    public final RemoteViews createPlaceholderView() {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_reminder_item);
        applyPadding(rv);
        rv.setViewVisibility(R.id.widgetItemRoot, View.INVISIBLE);
        rv.setTextViewText(R.id.widgetItemStatus, "");
        rv.setTextViewText(R.id.widgetPriorityNumber, "");
        rv.setTextViewText(R.id.widgetItemTitle, "");
        rv.setTextViewText(R.id.widgetItemMessage, "");
        rv.setViewVisibility(R.id.widgetPriorityNumber, View.GONE);
        rv.setViewVisibility(R.id.widgetItemTitle, View.GONE);
        rv.setViewVisibility(R.id.widgetItemMessage, View.GONE);
        rv.setViewVisibility(R.id.widgetListMessage, View.GONE);
        rv.setViewVisibility(R.id.widgetItemPreview, View.GONE);
        rv.setInt(R.id.widgetAccent, "setBackgroundColor", Color.TRANSPARENT);
        fillListRows(rv, new ArrayList<ChecklistItem>(), 0);
        return rv;
    }

    public static void fillListRows(RemoteViews rv, ArrayList<ChecklistItem> checklist, int lines) {
        // Example: with 5 items and 3 lines, 3 rows show, and the last of them gets true as the
        // second argument because 5 > 3. The loop still visits every slot, so unused rows are set
        // to GONE.
        int rowCount = Math.min(Math.min(lines, checklist.size()),
                Math.min(rowIds.length, Math.min(textIds.length, markIds.length)));
        for (int i = 0; i < rowIds.length; i++) {
            boolean visible = i < rowCount;
            rv.setViewVisibility(rowIds[i], visible ? View.VISIBLE : View.GONE);
            if (visible) {
                ChecklistItem currentItem = checklist.get(i);
                rv.setTextViewText(markIds[i], currentItem.getMark());
                rv.setTextViewText(textIds[i], ReminderUtils.formatChecklistItem(currentItem,
                        i == rowCount - 1 && checklist.size() > rowCount));
            }
        }
    }

    public final void applyPadding(RemoteViews rv) {
        // Padding goes only on the right and bottom edges; width and height are set as well on API
        // 31 and later.
        int paddingPx = dpToPx(metrics.padding);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            WidgetViewSizing.applyWidth(rv, metrics.width);
            WidgetViewSizing.applyHeight(rv, metrics.height);
        }
        rv.setViewPadding(R.id.widgetItemRoot, 0, 0, paddingPx, paddingPx);
    }

    public final int dpToPx(int dp) {
        // Rounds to the nearest pixel; 16 dp at density 2.625 gives 42 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public final StaticLayout buildLayout(String text, int widthDp) {
        // Width is kept at least 1 px, since StaticLayout needs a positive width; no include-pad
        // and no extra spacing are used, so line bottoms come from font metrics alone.
        int widthPx = Math.max(1, dpToPx(widthDp));
        return StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, widthPx)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setIncludePad(false)
                .setLineSpacing(0, 1)
                .build();
    }

    /**
     * Counts leading lines whose bottom edge lies within maxDp, but returns at least 1 even if the
     * first line overflows. Example: bottoms of 40, 80 and 120 px with a 100 px limit give 2.
     */
    public final int countFittingLines(int widthDp, int maxDp, String text) {
        StaticLayout layout = buildLayout(text, widthDp);
        int maxPx = dpToPx(Math.max(1, maxDp));
        int lines = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineBottom(i) > maxPx) {
                break;
            }
            lines++;
        }
        return Math.max(1, lines);
    }

    /**
     * The requested count is clamped to between 1 and the layout's line count, and that line's
     * bottom is converted back to dp; a bottom of 80 px at density 2 gives 40 dp.
     */
    public final int measureLinesDp(int widthDp, int requestedLines, String text) {
        StaticLayout layout = buildLayout(text, widthDp);
        int lineCount = Math.max(1, layout.getLineCount());
        int line = Math.min(Math.max(1, requestedLines), lineCount) - 1;
        int heightPx = layout.getLineBottom(line);
        return Math.max(1, Math.round(heightPx / context.getResources().getDisplayMetrics().density));
    }

}
