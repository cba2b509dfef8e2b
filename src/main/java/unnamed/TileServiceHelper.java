package unnamed;

import android.app.PendingIntent;
import android.service.quicksettings.TileService;

/**
 * API 34+ call outlined from the quick-settings tile.
 */
public final class TileServiceHelper {
    public static void startActivityAndCollapse(TileService service, PendingIntent pendingIntent) {
        service.startActivityAndCollapse(pendingIntent);
    }
}
