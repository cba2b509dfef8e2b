package unnamed;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;

import galrotix.quickreminder.GettingStartedActivity;

// Click handler of the setup screen's buttons; the action byte picks the button.
public final class SetupClickListener implements View.OnClickListener
{
    public final byte action;
    public final GettingStartedActivity activity;

    public SetupClickListener(GettingStartedActivity activity, byte action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // Lock-screen alerts need the display-over-other-apps access.
                activity.openSettings(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, activity.getPackageUri()));
                return;
            case 1:
                activity.finishSetup(false);
                return;
            case 2:
                activity.onBackPressed();
                return;
            case 3:
                // On the last step Next reads "create reminder" and ends setup.
                if (activity.step < 3) {
                    activity.step++;
                    activity.showStep();
                } else {
                    activity.finishSetup(true);
                }
                return;
            case 4:
                // From API 33 the permission is asked for at runtime; the answer comes back with
                // request code 1. Otherwise the app's notification settings are opened.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                } else {
                    activity.openSettings(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
                }
                return;
            default:
                activity.openSettings(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, activity.getPackageUri()));
        }
    }
}
