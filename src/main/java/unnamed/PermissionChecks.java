package unnamed;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import galrotix.quickreminder.GettingStartedActivity;

// Access checks shown on the setup screen's status lines.
public final class PermissionChecks
{
    public static boolean canScheduleExactAlarms(GettingStartedActivity activity) {
        // Before Android S exact alarms need no permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            return alarmManager.canScheduleExactAlarms();
        }
        return true;
    }

    public static boolean canDrawOverlays(GettingStartedActivity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity);
    }
}
