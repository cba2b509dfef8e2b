package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import galrotix.quickreminder.R;

/** The app's dialogs. Callers wire the buttons and call show(). */
public class DialogFactory {
    /**
     * The common dialog: icon, title, an optional message and the yes, neutral and no buttons; a
     * null text hides its message or button. The hidden extraButton is for a fourth choice.
     */
    public static Dialog createDialog(Activity activity, Drawable icon, String title, String message, String yes, String neutral, String no) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_common);
        ((ImageView) dialog.findViewById(R.id.dialogIcon)).setImageDrawable(icon);
        setText(dialog, R.id.dialogTitle, title);
        setText(dialog, R.id.dialogMessage, message);
        setText(dialog, R.id.yesButton, yes);
        setText(dialog, R.id.neutralButton, neutral);
        setText(dialog, R.id.noButton, no);
        return dialog;
    }

    /**
     * The text editor dialog: text (in the size of the view it edits) in textView2, the isList
     * check box, and the yes and no buttons.
     */
    public static ExpandedDialog createSaveDialog(Activity activity, TextView source, Resources resources, String text, String yes, String no) {
        ExpandedDialog dialog = new ExpandedDialog(activity);
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_editor);
        EditText editText = dialog.findViewById(R.id.textView2);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, source.getTextSize());
        editText.setText(text);
        setText(dialog, R.id.yesButton, yes);
        setText(dialog, R.id.noButton, no);
        return dialog;
    }

    private static void setText(Dialog dialog, int id, String text) {
        TextView view = dialog.findViewById(id);
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
