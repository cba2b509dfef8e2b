/*
 * Routes a click by action byte to the widget helper held as target. The actions are finishing an
 * action mode, sending an alert button's message, clearing a text field, toggling a dropdown,
 * swapping a two-state behaviour, or toggling password visibility. Any other byte collapses a
 * toolbar's action view, and the target must have the type its byte expects.
 */
package unnamed;

import android.os.Message;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

public final class ViewClickRouter implements View.OnClickListener
{
    public final byte action;
    public final Object target;

    public ViewClickRouter(Object target, byte action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                ((ActionMode)target).finish();
                return;
            }
            case 1: {
                AlertController alertController = (AlertController)target;
                Message message = null;
                Message positiveMessage;
                // Only the clicked button's message is used, and only if that button has one.
                // Message.obtain copies it, so the stored template can be sent again on later
                // clicks.
                if (view == alertController.positiveButton && (positiveMessage = alertController.positiveMessage) != null) {
                    message = Message.obtain(positiveMessage);
                } else {
                    Message negativeMessage;
                    if (view == alertController.negativeButton && (negativeMessage = alertController.negativeMessage) != null) {
                        message = Message.obtain(negativeMessage);
                    } else if (view == alertController.neutralButton) {
                        Message neutralMessage = alertController.neutralMessage;
                        if (neutralMessage != null) {
                            message = Message.obtain(neutralMessage);
                        }
                    }
                }
                if (message != null) {
                    message.sendToTarget();
                }
                // Whichever view was clicked, a message with what 1 carrying the dialog is then
                // sent to the controller's handler.
                alertController.handler.obtainMessage(1, alertController.dialog).sendToTarget();
                return;
            }
            case 2: {
                ClearTextEndIconDelegate clearTextEndIconDelegate = (ClearTextEndIconDelegate)target;
                TextInputLayout textInputLayout = clearTextEndIconDelegate.textInputLayout;
                Editable editable = textInputLayout.getEditText().getText();
                if (editable != null) {
                    // Text is cleared in place, and only when the editable exists.
                    editable.clear();
                }
                textInputLayout.k(textInputLayout.j0, textInputLayout.l0);
                return;
            }
            case 3: {
                DropdownHelper dropdownHelper = (DropdownHelper)target;
                dropdownHelper.toggleDropdown((AutoCompleteTextView)dropdownHelper.textInputLayout.getEditText());
                return;
            }
            case 4: {
                StateBehavior stateBehavior = (StateBehavior)target;
                // States 1 and 2 swap on each click: 2 becomes 1 and 1 becomes 2. Any other state
                // is left unchanged.
                int state = stateBehavior.state;
                if (state == 2) {
                    stateBehavior.setState(1);
                    return;
                }
                if (state != 1) return;
                stateBehavior.setState(2);
                return;
            }
            case 5: {
                ((BottomSheetDelegate)target).handleClick();
                throw null;
            }
            case 6: {
                PasswordToggleHelper passwordToggleHelper = (PasswordToggleHelper)target;
                TextInputLayout textInputLayout = passwordToggleHelper.textInputLayout;
                EditText editText = textInputLayout.getEditText();
                if (editText != null) {
                    // The cursor position is saved before the transformation change and restored
                    // after it; a negative value means there is no selection, and it is not
                    // restored.
                    int selectionEnd = editText.getSelectionEnd();
                    // An active password transformation is removed to show the text; otherwise one
                    // is installed to mask it.
                    if (passwordToggleHelper.hasPasswordTransformation()) {
                        editText.setTransformationMethod(null);
                    } else {
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        editText.setSelection(selectionEnd);
                    }
                    textInputLayout.k(textInputLayout.j0, textInputLayout.l0);
                    return;
                }
                return;
            }
        }
        ((Toolbar)target).collapseActionView();
    }
}
