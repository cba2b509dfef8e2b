/*
 * Touch listener that either keeps ancestor views from intercepting a gesture or consumes the
 * touch. Mode 0 goes through QuickReminder.setParentsDisallowIntercept, mode 1 consumes every
 * touch, and any other mode asks only the direct parent. The disallow stays on for every action
 * except UP and CANCEL, which release it.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import galrotix.quickreminder.QuickReminder;

public final class ReminderTouchListener implements View.OnTouchListener {
    public final byte mode; // 0 QuickReminder.setParentsDisallowIntercept, 1 consume the touch, other values disallow the parent's intercept
    public ReminderTouchListener(QuickReminder reminder){
        // The reminder argument is not stored; this constructor just selects mode 0.
        mode = 0;
    }
    public ReminderTouchListener(byte mode){
        this.mode = mode;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (mode){
            case 0:
                int action = event.getActionMasked();
                QuickReminder.setParentsDisallowIntercept(v, !(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL));
                // Returning false lets the view still handle the touch itself.
                return false;
            case 1: return true;
            default:
                // A view with no parent has nothing to ask.
                if(v.getParent() == null) return false;
                int maskedAction = event.getActionMasked();
                v.getParent().requestDisallowInterceptTouchEvent(!(maskedAction == MotionEvent.ACTION_UP || maskedAction == MotionEvent.ACTION_CANCEL));
                return false;
        }
    }
}
