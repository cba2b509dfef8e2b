/*
 * Click handler for one reminder row that toggles the row's completed state. The state lives in
 * the row's tag as a Boolean; each click flips it, updates the text's strike-through, passes the
 * new state and position to setCheckMark with the mark view, and switches the screen into edit
 * mode. The two constructors differ only in whether the text is an EditText or a plain TextView,
 * and only the TextView variant also sets the row's content description.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import galrotix.quickreminder.R;
import galrotix.quickreminder.ViewReminder;

public final class ReminderRowClickListener implements View.OnClickListener {
    /**
     * The EditText constructor stores 0 and the TextView constructor stores 1; onClick handles any
     * nonzero value like 1.
     */
    public final byte mode;
    public final ViewReminder reminder;
    public final LinearLayout row;
    public final TextView textView;
    public final TextView markView;
    public final int position;


    public ReminderRowClickListener(final ViewReminder reminder, final LinearLayout row, final EditText editText, final TextView markView, final int position) {
        this.mode = 0; // EditText click listener
        this.reminder = reminder;
        this.row = row;
        this.textView = editText;
        this.markView = markView;
        this.position = position;
    }

    /**
     * Here the text is a plain TextView: it is struck through and the mark goes to setCheckMark.
     */
    public ReminderRowClickListener(final ViewReminder reminder, final LinearLayout row, final TextView textView, final TextView markView, final int position) {
        this.mode = 1; // TextView click listener
        this.reminder = reminder;
        this.row = row;
        this.textView = textView;
        this.markView = markView;
        this.position = position;
    }

    @Override
    public final void onClick(final View v) {
        switch (this.mode) {
            case 0: { // EditText click listener
                final EditText editText = (EditText) this.textView;
                // A null tag or any value other than TRUE counts as not completed, so the first
                // click on a fresh row with a null tag sets it to true.
                final boolean completed = !Boolean.TRUE.equals(this.row.getTag());
                this.row.setTag(completed);
                // Mode 0 strikes through the edit text and passes the mark view to setCheckMark.
                ViewReminder.setStrikethrough(editText, completed);
                this.reminder.setCheckMark(this.markView, completed, this.position);
                this.reminder.setEditMode(true);
                break;
            }

            default: { // TextView click listener
                final boolean completed = !Boolean.TRUE.equals(this.row.getTag());
                this.row.setTag(completed);
                ViewReminder.setStrikethrough(this.textView, completed);
                this.reminder.setCheckMark(this.markView, completed, this.position);
                // The same string resource is set on every click, whichever state results.
                this.row.setContentDescription(reminder.getString(R.string.toggle_row_complete));
                this.reminder.setEditMode(true);
            }
        }
    }
}
