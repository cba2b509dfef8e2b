/*
 * Alert variant of the reminder screen that can show over the lock screen, turns the screen on and
 * keeps it on. It blocks every way out except its own buttons: back presses, the back and escape
 * keys, outside touches and touch events reaching the activity are all swallowed. It relabels the
 * delete button as dismiss and gives delete, close and full-screen close their own listeners, each
 * chosen by a byte code.
 */
package galrotix.quickreminder;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.AlertWindowFlags;
import unnamed.AlertClickListener;
import unnamed.BackPressCallback;

public class ReminderAlertActivity extends ViewReminder {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate, so they are in place before the
        // inherited setup runs.
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // From Android 8.1 the lock-screen and screen-on handling goes through these calls;
            // older versions use the two window flags in the else branch.
            AlertWindowFlags.showOverLockScreen(this);
            AlertWindowFlags.turnScreenOn(this);
        } else {
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the window take part in input-method focus.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        BackPressCallback callback = new BackPressCallback(true);
        // The callback is registered enabled and tied to this activity's lifecycle, so the
        // dispatcher removes it when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);

        TextView deleteLabel = findViewById(R.id.deleteItLabel);
        // Each view is looked up with a null check, so a layout without one of them skips just
        // that step.
        if (deleteLabel != null) {
            deleteLabel.setText(R.string.dismiss);
        }
        ImageView deleteIcon = findViewById(R.id.deleteItIcon);
        if (deleteIcon != null) {
            deleteIcon.setImageResource(R.drawable.exit_new);
        }

        View deleteButton = findViewById(R.id.deleteIt);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new AlertClickListener(this, (byte) 0));
        }
        View closeButton = findViewById(R.id.closeIt);
        if (closeButton != null) {
            closeButton.setOnClickListener(new AlertClickListener(this, (byte) 1));
        }
        View fullScreenCloseButton = findViewById(R.id.fullScreenClose);
        if (fullScreenCloseButton != null) {
            fullScreenCloseButton.setOnClickListener(new AlertClickListener(this, (byte) 2));
        }
    }

    @Override
    public final void onBackPressed() {
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back and escape here covers key events that reach the activity directly.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_ESCAPE)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning true marks every touch event reaching the activity as handled.
        return true;
    }
}
