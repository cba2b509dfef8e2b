/*
 * Runnable that brings an EditText into view on one of two screens. Mode 0 works on a
 * QuickReminder; any other mode works on a ViewReminder. The payload's type depends on mode: a
 * DynamicFieldsState for mode 0 when scrolling to the cursor, and a root View for other modes. For
 * other modes, it schedules two follow-up passes on that root view.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import galrotix.quickreminder.QuickReminder;
import galrotix.quickreminder.ViewReminder;

public final class ReminderPostRunnable implements Runnable {
    public final AppCompatActivity host;
    public final Object payload;
    public final EditText editText;
    public final byte mode;
    public final boolean scrollToCursor;

    public ReminderPostRunnable(AppCompatActivity host, EditText editText, boolean scrollToCursor, Object payload, byte mode){
        this.mode = mode;
        this.host = host;
        this.payload = payload;
        this.editText = editText;
        this.scrollToCursor = scrollToCursor;
    }

    @Override
    public final void run() {
        switch (mode){
            case 0:
                QuickReminder reminder = (QuickReminder)host;
                // State may have changed since the runnable was created, so it does nothing if the
                // activity is finishing or destroyed, or the field is detached, hidden or
                // unfocused.
                if (!reminder.isFinishing() && !reminder.isDestroyed() && editText.isAttachedToWindow() && editText.isShown() && editText.hasFocus()) {
                    if(scrollToCursor){
                        reminder.scrollToBottom((DynamicFieldsState)payload);
                    }
                    else {
                        // The rectangle is at least 1 px wide and 44 dp tall, so a field not yet
                        // measured still scrolls into view; true asks for an immediate scroll.
                        Rect r = new Rect(0, 0, Math.max(1, editText.getWidth()),
                                Math.max(reminder.dpToPx(44.0F), editText.getHeight()));
                        editText.requestRectangleOnScreen(r, true);
                    }
                }
                break;
            default:
                ViewReminder viewReminder = (ViewReminder)host;
                viewReminder.focusAndShowKeyboard(editText);
                if(scrollToCursor) viewReminder.scrollListToBottom();
                else viewReminder.ensureEditVisible(editText);
                viewReminder.adjustForKeyboard();
                viewReminder.updateLayout();
                View root = (View)payload;
                // The same adjustment is repeated by two later runnables, at 180 ms and 360 ms.
                root.postDelayed(new ReminderScrollRunnable(viewReminder, editText, scrollToCursor, (byte)2), 180L);
                root.postDelayed(new ViewReminderRunnable(viewReminder, scrollToCursor, (byte)1), 360L);
                break;
        }
    }
}
