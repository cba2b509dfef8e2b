/*
 * Supplies the list factory for one widget, using the appWidgetId extra that
 * ReminderWidgetProvider puts in the intent, or 0 when it is absent.
 */
package galrotix.quickreminder;

import android.content.Intent;
import android.widget.RemoteViewsService;

import unnamed.ReminderWidgetFactory;

public class ReminderWidgetService extends RemoteViewsService {
    @Override
    public final RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ReminderWidgetFactory(this.getApplicationContext(), intent.getIntExtra("appWidgetId", 0));
    }
}
