/*
 * Unhandled key event listener whose callback throws NullPointerException on every call instead of
 * returning.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

public final class UnhandledKeyEventSink implements View.OnUnhandledKeyEventListener
{
    @Override
    public final boolean onUnhandledKeyEvent(View view, KeyEvent keyEvent) {
        throw null;
    }
}
