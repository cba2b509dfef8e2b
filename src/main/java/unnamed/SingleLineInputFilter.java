package unnamed;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.regex.Pattern;

import galrotix.quickreminder.ViewReminder;

public final class SingleLineInputFilter implements InputFilter
{
    public final ViewReminder viewReminder;
    public final EditText editText;
    public final LinearLayout container;

    public SingleLineInputFilter(EditText editText, LinearLayout linearLayout, ViewReminder viewReminder) {
        this.viewReminder = viewReminder;
        this.editText = editText;
        this.container = linearLayout;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Pattern pattern = ViewReminder.phonePattern;
        ViewReminder viewReminder = this.viewReminder;
        // A single typed newline is swallowed and handled separately.
        if (!viewReminder.rowsUpdating && source != null && end - start == 1 && source.charAt(start) == '\n') {
            View editText = this.editText;
            LinearLayout container = this.container;
            // The newline is handled on a later pass of the message loop, after this filter
            // returns.
            editText.post(new NewlineHandler(viewReminder, editText, container, (byte)4));
            // Returning the replaced span of dest leaves the text unchanged, so the newline never
            // enters the field.
            return dest.subSequence(dstart, dend);
        }
        // Null accepts input as typed, including pasted text with newlines and any input while
        // rows are updating.
        return null;
    }
}
