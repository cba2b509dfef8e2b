/*
 * Starts the intent's service through Context.startForegroundService, which exists from API 26
 * only.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/** API 26+ foreground service start. */
public final class ForegroundServiceStarter {
    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
