package unnamed;

import android.app.Service;
import android.content.Intent;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

/**
 * API 24+ calls outlined from the quick-settings tile and the playback service.
 */
public final class ActivityStarter {
    public static Tile getTile(TileService service) {
        return service.getQsTile();
    }

    public static void setTileActive(Tile tile) {
        tile.setState(Tile.STATE_ACTIVE);
    }

    /** Below API 34 only: the Intent form is refused from API 34. */
    public static void start(TileService service, Intent intent) {
        service.startActivityAndCollapse(intent);
    }

    public static void stopForeground(Service service) {
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }
}
