/*
 * Click listener that dismisses the held dialog. Every action byte, including values outside 0 to
 * 6, ends in the same dismiss call, so the byte does not change what a click does.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogListener implements View.OnClickListener
{
    public final byte action;
    public final Dialog dialog;

    public DismissDialogListener(Dialog dialog, byte action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                dialog.dismiss();
                return;
            }
            case 1: {
                dialog.dismiss();
                return;
            }
            case 2: {
                dialog.dismiss();
                return;
            }
            case 3: {
                dialog.dismiss();
                return;
            }
            case 4: {
                dialog.dismiss();
                return;
            }
            case 5: {
                dialog.dismiss();
                return;
            }
            case 6: {
                dialog.dismiss();
                return;
            }
        }
        // Reached for action values outside 0 to 6, with the same result as every case above.
        dialog.dismiss();
    }
}
