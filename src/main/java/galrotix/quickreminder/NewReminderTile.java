/*
 * Quick Settings tile that opens the main QuickReminder activity. refreshTile sets the label,
 * icon, description and, from Android 10, a subtitle; it runs when the tile starts listening, when
 * it is added and after each click. A click launches the activity, waiting for unlock first when
 * the device is locked.
 */
package galrotix.quickreminder;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import unnamed.ActivityStarter;
import unnamed.DispatchTask;
import unnamed.PathBuilder;
import unnamed.TileServiceHelper;

public class NewReminderTile extends TileService {
    @Override
    public final void onStartListening() {
        super.onStartListening();
        refreshTile();
    }

    @Override
    public final void onTileAdded() {
        super.onTileAdded();
        refreshTile();
    }

    public final void refreshTile() {
        Tile tile = ActivityStarter.getTile(this);
        // With no tile available there is nothing to update, so the method returns early.
        if (tile == null) return;

        ActivityStarter.setTileActive(tile);
        tile.setLabel(getString(R.string.newRem));
        tile.setIcon(Icon.createWithResource(this, R.drawable.ic_qs_new_reminder));
        tile.setContentDescription(getString(R.string.newRem));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tile.setSubtitle(getString(R.string.app_name));
        }
        tile.updateTile();
    }

    @Override
    public final void onClick() {
        super.onClick();
        // CLEAR_TOP with SINGLE_TOP reuses an existing QuickReminder instance at the top of the
        // task instead of stacking a new one.
        Intent intent = new Intent(this, QuickReminder.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        if (isLocked()) {
            // TileService.unlockAndRun defers the task until the user unlocks the device.
            unlockAndRun(new DispatchTask(this, intent, (byte) 2));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // From Android 14 the launch goes through an immutable PendingIntent with request
                // code 1; FLAG_UPDATE_CURRENT keeps one such PendingIntent and refreshes its
                // extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                TileServiceHelper.startActivityAndCollapse(this, pendingIntent);
            } else {
                ActivityStarter.start(this, intent);
            }
        }

        refreshTile();
    }
}
