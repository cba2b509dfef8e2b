package unnamed;

import android.app.Dialog;
import android.view.View;

import galrotix.quickreminder.QuickReminder;

/**
 * The image dialog's yes (mode 0) and neutral (mode 1) buttons. With an image attached they are
 * delete and camera, without one camera and gallery.
 */
public final class ImagePickerListener implements View.OnClickListener {
    public final QuickReminder reminder;
    public final boolean hasImage;
    public final Dialog dialog;
    public final byte mode;

    public ImagePickerListener(QuickReminder reminder, boolean hasImage, Dialog dialog, byte mode) {
        this.reminder = reminder;
        this.hasImage = hasImage;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        if (mode == 0) {
            if (hasImage) reminder.clearImage(reminder.imageClose);
            else reminder.takePhoto();
        } else {
            if (hasImage) reminder.takePhoto();
            else reminder.pickGallery();
        }
    }
}
