package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

import galrotix.quickreminder.R;
import galrotix.quickreminder.ViewReminder;

/**
 * Toggles a row's completed state. The row's tag stores it as a Boolean; null and FALSE both mean
 * not completed.
 */
public final class ReminderRowClickListener implements View.OnClickListener {
    public final byte mode;
    public final ViewReminder reminder;
    public final LinearLayout row;
    public final TextView inputView;
    public final TextView statusView;
    public final int position;


    public ReminderRowClickListener(final ViewReminder reminder, final LinearLayout row, final EditText editText, final TextView textView, final int position) {
        this.mode = 0; // EditText click listener
        this.reminder = reminder;
        this.row = row;
        this.inputView = editText;
        this.statusView = textView;
        this.position = position;
    }

    /**
     * The argument order differs from the other constructor. Here the first TextView is struck
     * through and the second goes to setCheckMark.
     */
    public ReminderRowClickListener(final ViewReminder reminder, final LinearLayout row, final TextView textView, final TextView editText, final int position) {
        this.mode = 1; // TextView click listener
        this.reminder = reminder;
        this.row = row;
        this.statusView = textView;
        this.inputView = editText;
        this.position = position;
    }

    @Override
    public final void onClick(final View v) {
        switch (this.mode) {
            case 0: { // EditText click listener
                final EditText editText = (EditText) this.inputView;
                final Pattern NOT_A_PHONE = ViewReminder.phonePattern;
                // Any tag other than TRUE, null included, flips to completed, so the first tap
                // always marks the row done.
                final boolean completed = !Boolean.TRUE.equals(this.row.getTag());
                this.row.setTag(completed);
                // Mode 0 strikes through the edit text and passes the status view to setCheckMark.
                ViewReminder.setStrikethrough(editText, completed);
                this.reminder.setCheckMark(this.statusView, completed, this.position);
                this.reminder.setEditMode(true);
                break;
            }

            default: { // TextView click listener
                final Pattern NOT_A_PHONE = ViewReminder.phonePattern;
                final boolean completed = !Boolean.TRUE.equals(this.row.getTag());
                this.row.setTag(completed);
                ViewReminder.setStrikethrough(this.statusView, completed);
                this.reminder.setCheckMark(this.inputView, completed, this.position);
                // Only this branch updates the row's content description.
                this.row.setContentDescription(reminder.getString(R.string.toggle_row_complete));
                // Both branches end by switching the screen into edit mode.
                this.reminder.setEditMode(true);
            }
        }
    }
}
