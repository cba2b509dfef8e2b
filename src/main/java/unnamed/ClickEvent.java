package unnamed;

import android.view.View;

/**
 * Clicks a view again once the notification permission is granted (modes 1, 2 and 3: the notify,
 * save and schedule buttons), if it is still on screen.
 */
public final class ClickEvent implements Runnable {
    public final View view;
    public final byte mode;

    public ClickEvent(View view, byte mode) {
        this.view = view;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (view.isAttachedToWindow()) view.performClick();
    }
}
