// Stands for androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, false) (core 1.5+), absent from core 1.3.0.
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;

public final class WindowSupport
{
    public static void setupEdgeToEdge(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
        } else {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }
}
