package unnamed;

import android.app.Dialog;
import android.view.View;

import java.util.regex.Pattern;

import galrotix.quickreminder.QuickReminder;
import galrotix.quickreminder.ViewReminder;

/**
 * Dismisses its dialog on click, whatever the action byte, including values outside 0 to 6.
 */
public final class DismissDialogListener implements View.OnClickListener
{
    public final byte action;
    public final Dialog dialog;

    /**
     * The dialog must not be null; every action dereferences it.
     */
    public DismissDialogListener(Dialog dialog, byte action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        byte action = this.action;
        Dialog dialog = this.dialog;
        // The action byte picks a case but never changes the outcome: each case only dismisses.
        switch (action) {
            case 0: {
                String[] projection = QuickReminder.CONTACT_PROJECTION;
                dialog.dismiss();
                return;
            }
            case 1: {
                String[] projection = QuickReminder.CONTACT_PROJECTION;
                dialog.dismiss();
                return;
            }
            case 2: {
                String[] projection = QuickReminder.CONTACT_PROJECTION;
                dialog.dismiss();
                return;
            }
            case 3: {
                String[] projection = QuickReminder.CONTACT_PROJECTION;
                dialog.dismiss();
                return;
            }
            case 4: {
                String[] projection = QuickReminder.CONTACT_PROJECTION;
                dialog.dismiss();
                return;
            }
            case 5: {
                String[] projection = QuickReminder.CONTACT_PROJECTION;
                dialog.dismiss();
                return;
            }
            case 6: {
                String[] projection = QuickReminder.CONTACT_PROJECTION;
                dialog.dismiss();
                return;
            }
        }
        Pattern pattern = ViewReminder.phonePattern;
        dialog.dismiss();
    }
}
