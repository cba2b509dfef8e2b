package unnamed;

import android.util.DisplayMetrics;
import android.view.ViewGroup;

import galrotix.quickreminder.GettingStartedActivity;
import galrotix.quickreminder.R;

// Window helpers of the setup screen: a floating card on phones, the full window on tablets.
public final class UiUtils
{
    public static boolean isTablet(GettingStartedActivity activity) {
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int getThemeResId(GettingStartedActivity activity, boolean isDarkTheme) {
        if (isTablet(activity)) {
            return isDarkTheme ? R.style.AppThemeSetupFullDark : R.style.AppThemeSetupFull;
        }
        return isDarkTheme ? R.style.AppThemeSetupDark : R.style.AppThemeSetup;
    }

    public static void applyWindowSettings(GettingStartedActivity activity) {
        if (isTablet(activity)) {
            activity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return;
        }
        // The card is the screen width less 16dp a side, at most 560dp wide.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = Math.min(metrics.widthPixels - Math.round(32 * metrics.density), Math.round(560 * metrics.density));
        activity.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
