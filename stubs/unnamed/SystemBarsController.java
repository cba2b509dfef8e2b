// Stands for androidx.core.view.WindowInsetsControllerCompat (core 1.5+), absent from core 1.3.0.
package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

public final class SystemBarsController
{
    public final SystemBarsControllerImpl impl;

    public SystemBarsController(Window window) {
        // The controller is always null here, so the decor flags are used at every API level,
        // while the real class uses the window's WindowInsetsController from API 30.
        impl = new SystemBarsControllerImpl(window, null);
    }

    public SystemBarsController(WindowInsetsController controller) {
        impl = new SystemBarsControllerImpl(null, controller);
    }
}
