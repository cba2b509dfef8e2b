/*
 * Keeps the home-screen reminder widgets in step with the saved reminders. updateWidget rebuilds
 * one widget by filling the header, the subtitle count and the empty view. It also binds the list
 * to ReminderWidgetService and wires clicks to open the main screen or a single reminder. System
 * updates, resizes and a custom REFRESH_REMINDER_WIDGET broadcast all lead to updateWidget, and
 * resizes and refreshes also tell the list to reload. Per-widget item counts in the
 * reminder_widget_state preferences let a change in count reset the list to its first child, and
 * are removed when a widget is deleted.
 */
package galrotix.quickreminder;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;

import unnamed.DialogHelper;
import unnamed.ReminderEntry;
import unnamed.RemoteViewsCompat;
import unnamed.WidgetSize;

public class ReminderWidgetProvider extends AppWidgetProvider {
    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {
        // Rebuilds each requested widget in turn. Unlike the resize and refresh paths, it does not
        // ask the list to reload its data.
        int index = 0;
        while(true) {
            if (index < widgetIds.length) {
                ReminderWidgetProvider.updateWidget(context, manager, widgetIds[index]);
                index = index + 1;
                continue;
            }
            break;
        }
    }
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int widgetId, Bundle options) {
        super.onAppWidgetOptionsChanged(context, manager, widgetId, options);
        ReminderWidgetProvider.updateWidget(context, manager, widgetId);
        // A resize changes the size written into the list's data URI, so the list is told to
        // reload after the rebuild.
        manager.notifyAppWidgetViewDataChanged(widgetId, R.id.widgetList);
    }
    @Override
    public final void onDeleted(Context context, int[] widgetIds) {
        super.onDeleted(context, widgetIds);
        SharedPreferences.Editor editor = context.getSharedPreferences("reminder_widget_state", Context.MODE_PRIVATE).edit();
        int length = widgetIds.length;
        int index = 0;
        while(true) {
            if (index < length) {
                int widgetId = widgetIds[index];
                // Dropping the stored count means any later update for this id reads the -1
                // default again.
                editor.remove("item_count_" + widgetId);
                index = index + 1;
                continue;
            }
            // A single apply after the loop writes all the removals together.
            editor.apply();
            break;
        }
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        // super still dispatches the standard widget broadcasts to onUpdate, onDeleted and
        // onAppWidgetOptionsChanged.
        super.onReceive(context, intent);
        if (intent != null && "galrotix.quickreminder.REFRESH_REMINDER_WIDGET".equals(intent.getAction())) {
            ReminderWidgetProvider.updateAllWidgets(context);
        }
    }
    public static void updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, ReminderWidgetProvider.class);
        int[] widgetIds = manager.getAppWidgetIds(provider);
        // With no placed widgets, nothing is rebuilt or notified.
        if (widgetIds != null) {
            if (widgetIds.length != 0) {
                int index = 0;
                while(true) {
                    if (index < widgetIds.length) {
                        ReminderWidgetProvider.updateWidget(context, manager, widgetIds[index]);
                        index = index + 1;
                        continue;
                    }
                    break;
                }
                // One call after the loop makes every widget's list fetch its data again.
                manager.notifyAppWidgetViewDataChanged(widgetIds, R.id.widgetList);
            }
        }
    }
    public static void updateWidget(Context context, AppWidgetManager manager, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_reminders);
        WidgetSize size = WidgetSize.forWidget(context, widgetId);
        // On API 31 and later the layout's height is set from the measured content height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            RemoteViewsCompat.applyHeight(views, size.contentHeight);
        }
        // The reminder count drives the subtitle, the empty view, the data URI and the stored
        // per-widget count.
        ArrayList<ReminderEntry> reminders = DialogHelper.loadReminders(context);
        boolean empty = reminders.isEmpty();
        int count = reminders.size();
        Intent serviceIntent = new Intent(context, ReminderWidgetService.class);
        serviceIntent.putExtra("appWidgetId", widgetId);
        // Unique data so each widget size and item count gets its own adapter
        String data = serviceIntent.toUri(Intent.URI_INTENT_SCHEME) + "?w=" + size.width + "&h=" + size.height + "&count=" + count + "&ts=" + System.currentTimeMillis();
        // The timestamp makes the URI differ on every call, even when size and count are
        // unchanged.
        serviceIntent.setData(Uri.parse(data));
        // The list's host starts ReminderWidgetService with this intent, and the service reads
        // appWidgetId back out of it.
        views.setRemoteAdapter(R.id.widgetList, serviceIntent);
        views.setEmptyView(R.id.widgetList, R.id.widgetEmpty);
        views.setTextViewText(R.id.widgetTitle, context.getString(R.string.app_name));
        String subtitle = context.getString(R.string.saved_pinned_reminders);
        // With 3 reminders the subtitle is the saved_pinned_reminders text plus " (3)"; with none,
        // it is the text alone.
        if (!empty) {
            subtitle = subtitle + " (" + count + ")";
        }
        views.setTextViewText(R.id.widgetSubtitle, subtitle);
        views.setViewVisibility(R.id.widgetList, View.VISIBLE);
        // The empty view shows only when there are no pinned reminders.
        views.setViewVisibility(R.id.widgetEmpty, empty ? View.VISIBLE : View.GONE);
        SharedPreferences state = context.getSharedPreferences("reminder_widget_state", Context.MODE_PRIVATE);
        int previousCount = state.getInt("item_count_" + widgetId, -1);
        // -1 means no count has been stored yet. So the first non-empty update of a widget resets
        // the list to child 0, as does any change of count, such as from 2 to 3.
        if (!empty && previousCount != count) {
            views.setDisplayedChild(R.id.widgetList, 0);
        }
        // Stored on every update, including 0, so the next comparison uses this count.
        state.edit().putInt("item_count_" + widgetId, count).apply();
        Intent launchIntent = new Intent(context, QuickReminder.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the widget id as request code keeps each widget's PendingIntent separate.
        PendingIntent launchPending = PendingIntent.getActivity(context, widgetId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The header, the add button and the empty view share one PendingIntent that opens the
        // main screen.
        views.setOnClickPendingIntent(R.id.widgetHeader, launchPending);
        views.setOnClickPendingIntent(R.id.widgetAdd, launchPending);
        views.setOnClickPendingIntent(R.id.widgetEmpty, launchPending);
        Intent viewIntent = new Intent(context, ViewReminder.class);
        // On API 31 and later the template must be mutable so list items can fill in their own
        // extras.
        int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        // Request code widgetId + 10000 keeps the template apart from the same widget's launch
        // intent; for widget 7 the codes are 7 and 10007.
        views.setPendingIntentTemplate(R.id.widgetList, PendingIntent.getActivity(context, widgetId + 10000, viewIntent, flags));
        manager.updateAppWidget(widgetId, views);
    }
}
