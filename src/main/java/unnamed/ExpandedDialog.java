package unnamed;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

/** The full-size text editor dialog made by DialogFactory.createSaveDialog. */
public class ExpandedDialog extends AppCompatDialog {
    public ExpandedDialog(Context context) {
        super(context);
    }
}
