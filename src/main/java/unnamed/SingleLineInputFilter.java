/*
 * Input filter that catches a single typed newline in a row's text field and hands it to a posted
 * handler instead of inserting it.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.LinearLayout;

import galrotix.quickreminder.ViewReminder;

public final class SingleLineInputFilter implements InputFilter
{
    public final ViewReminder reminder;
    public final EditText editText;
    public final LinearLayout row;

    public SingleLineInputFilter(EditText editText, LinearLayout row, ViewReminder reminder) {
        this.reminder = reminder;
        this.editText = editText;
        this.row = row;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // A single typed newline is swallowed and handled separately.
        if (!reminder.rowsUpdating && source != null && end - start == 1 && source.charAt(start) == '\n') {
            // Posted so the newline handling runs after the current edit finishes, not inside the
            // filter call.
            editText.post(new NewlineHandler(reminder, editText, row, (byte)4));
            // Returning the range being replaced leaves the text as it was, so the newline is
            // dropped.
            return dest.subSequence(dstart, dend);
        }
        // Null accepts the input as typed: newlines pass through while rows are updating, and
        // inserts longer than one character keep their newlines.
        return null;
    }
}
