/*
 * Renders the home-screen widget and the quick-settings tile under Robolectric, with reminders
 * written straight into QuickReminderSettings by the helpers. The widget test builds cards through
 * ReminderWidgetService's factory as a host adapter would, clicks a card and the header, then
 * changes the stored reminders and checks both the refresh broadcast and
 * ReminderUtils.updateWidgets. A reminder shows only when it is both in the active set and sticky.
 * The tile test replaces the tile's system binding with a proxy that records every launched
 * PendingIntent, then clicks once unlocked and once locked.
 */
package galrotix.quickreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.service.quicksettings.Tile;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.StackView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.ReminderUtils;

@RunWith(RobolectricTestRunner.class)
public class WidgetAndTileTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes every field under keys prefixed with the id; sticky is always true here, so the test
     * must overwrite it to get an active reminder that is not pinned.
     */
    private void saveReminder(String id, String title, String message, boolean list, int colour) {
        app.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE).edit()
                .putString(id + "ID", id).putString(id + "title", title).putString(id + "message", message)
                .putBoolean(id + "isList", list).putInt(id + "colour", colour).putBoolean(id + "sticky", true)
                .commit();
    }

    /**
     * The set records which reminders are active and the comma-joined string their order; with no
     * ids both become empty.
     */
    private void setActive(String... ids) {
        app.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE).edit()
                .putStringSet("activeReminders", new HashSet<>(Arrays.asList(ids)))
                .putString("activeReminderOrder", String.join(",", ids)).commit();
    }

    /**
     * Casts without a check, so an id that is not a TextView fails the test with a
     * ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Job 7: cards, header, refresh on broadcast and after a change, item and header clicks. */
    @Test
    public void widgetShowsPinnedRemindersAndOpensThem() {
        saveReminder("101", "Groceries", "[x] milk\n[ ] eggs", true, Color.RED);
        saveReminder("102", "Call", "call bob", false, Color.BLUE);
        setActive("101", "102");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Inflates widget_reminders for a new widget id and lets ReminderWidgetProvider fill it,
        // giving the header and empty view checked next.
        int widgetId = widgets.createWidget(ReminderWidgetProvider.class, R.layout.widget_reminders);
        View widget = widgets.getViewFor(widgetId);
        assertEquals("Quick Reminder", text(widget, R.id.widgetTitle));
        // The count in brackets is the number of pinned active reminders, two here.
        assertEquals("Saved & pinned reminders (2)", text(widget, R.id.widgetSubtitle));
        assertEquals(View.GONE, widget.findViewById(R.id.widgetEmpty).getVisibility());

        // The cards, built through ReminderWidgetService as the host's adapter does.
        StackView stack = widget.findViewById(R.id.widgetList);
        Intent serviceIntent = new Intent(app, ReminderWidgetService.class).putExtra("appWidgetId", widgetId);
        // The factory comes straight from the service; onCreate is then called by hand, as the
        // host would before asking for views.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(ReminderWidgetService.class,
                serviceIntent).create().get().onGetViewFactory(serviceIntent);
        factory.onCreate();
        assertEquals(2, factory.getCount());
        View card = factory.getViewAt(0).apply(app, stack);
        assertEquals("Groceries", text(card, R.id.widgetItemTitle));
        // "#1" follows from 101 being first in the order string.
        assertEquals("#1", text(card, R.id.widgetPriorityNumber));
        // "[x] milk" becomes a ☑ mark with the bracket stripped from the text.
        assertEquals("☑", text(card, R.id.widgetListMark1));
        assertEquals("milk", text(card, R.id.widgetListText1));
        assertEquals("eggs", text(card, R.id.widgetListText2));
        // Two checklist lines fill rows 1 and 2 and leave row 3 hidden.
        assertEquals(View.VISIBLE, card.findViewById(R.id.widgetListRow2).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.widgetListRow3).getVisibility());
        assertEquals(Color.RED, ((ColorDrawable) card.findViewById(R.id.widgetAccent).getBackground()).getColor());

        // Tapping a card: the host applies the row as a collection child and sends the template
        // with the row's fill-in intent.
        RemoteViews row = factory.getViewAt(1);
        // Set by hand because only a collection host would set it when applying the row.
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View rowView = row.apply(app, stack);
        assertEquals("call bob", text(rowView, R.id.widgetItemMessage));
        // A plain reminder shows its message and hides the checklist block.
        assertEquals(View.GONE, rowView.findViewById(R.id.widgetListMessage).getVisibility());
        // addViewInLayout is protected on ViewGroup, hence reflection; index -1 appends, so the
        // stack holds the row when its click listener looks it up.
        ReflectionHelpers.callInstanceMethod(ViewGroup.class, stack, "addViewInLayout",
                ClassParameter.from(View.class, rowView), ClassParameter.from(int.class, -1),
                ClassParameter.from(ViewGroup.LayoutParams.class, new ViewGroup.LayoutParams(-1, -1)));
        // Position 1 with id 102, the second card, as the host would report the tap.
        stack.getOnItemClickListener().onItemClick(stack, rowView, 1, 102);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewReminder.class.getName(), opened.getComponent().getClassName());
        assertEquals("102", opened.getStringExtra("notificationID"));
        assertEquals("call bob", opened.getStringExtra("messageContent"));

        // The header opens the main QuickReminder screen rather than a single reminder.
        widget.findViewById(R.id.widgetHeader).performClick();
        assertEquals(QuickReminder.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A third reminder shows after the refresh broadcast, an active one not pinned doesn't;
        // none left shows the empty view.
        saveReminder("103", "Bins", "out tonight", false, Color.GREEN);
        saveReminder("104", "Plain", "not pinned", false, Color.GRAY);
        // Overwrites the sticky flag saveReminder set, so 104 is active but not pinned.
        app.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE).edit().putBoolean("104sticky", false).commit();
        setActive("101", "102", "103", "104");
        // The explicit package lets the provider's receiver get the broadcast; idling the looper
        // delivers it before the widget is read again.
        app.sendBroadcast(new Intent("galrotix.quickreminder.REFRESH_REMINDER_WIDGET").setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        widget = widgets.getViewFor(widgetId);
        assertEquals("Saved & pinned reminders (3)", text(widget, R.id.widgetSubtitle));
        // The factory keeps its last list until told the data changed; 104 stays out of the new
        // count of 3.
        factory.onDataSetChanged();
        assertEquals(3, factory.getCount());
        setActive();
        // Called directly instead of through the broadcast; with nothing pinned the subtitle drops
        // its count.
        ReminderUtils.updateWidgets(app);
        widget = widgets.getViewFor(widgetId);
        assertEquals("Saved & pinned reminders", text(widget, R.id.widgetSubtitle));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widgetEmpty).getVisibility());
    }

    /** Job 8: the tile's look, and a click that opens QuickReminder, also after unlock. */
    @Test
    public void tileOpensNewReminder() throws Exception {
        // Created but never bound, so nothing connects it to System UI until the field is set
        // below.
        NewReminderTile tile = Robolectric.buildService(NewReminderTile.class).create().get();
        // Stands in for System UI's side of the binding, which receives the launch.
        List<PendingIntent> launched = new ArrayList<>();
        // IQSService is a hidden interface, so it is loaded by name; the proxy records the second
        // argument of startActivity and returns false or null for every other call.
        Class<?> qsService = Class.forName("android.service.quicksettings.IQSService");
        Object systemUi = Proxy.newProxyInstance(qsService.getClassLoader(), new Class<?>[] {qsService},
                (proxy, method, args) -> {
                    if (method.getName().equals("startActivity")) launched.add((PendingIntent) args[1]);
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        // TileService sends its launches through the private mService field, so pointing it at the
        // proxy captures them.
        ReflectionHelpers.setField(tile, "mService", systemUi);

        // The label, state and icon are expected to be set when the tile starts listening.
        tile.onStartListening();
        Tile qsTile = tile.getQsTile();
        assertEquals("New reminder", qsTile.getLabel().toString());
        assertEquals(Tile.STATE_ACTIVE, qsTile.getState());
        assertNotNull(qsTile.getIcon());

        tile.onClick();
        shadowOf(tile).setLocked(true);
        tile.onClick();
        // The tile ends unlocked and both clicks reach the proxy, so the locked click still
        // launched QuickReminder.
        assertFalse(tile.isLocked());
        assertEquals(2, launched.size());
        for (PendingIntent pending : launched) {
            Intent intent = shadowOf(pending).getSavedIntent();
            assertEquals(QuickReminder.class.getName(), intent.getComponent().getClassName());
            // NEW_TASK is required, since the activity is started from a service, not from another
            // activity.
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }
}
