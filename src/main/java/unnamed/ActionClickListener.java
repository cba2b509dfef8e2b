/*
 * Runs the image viewer's button actions by the action byte fixed at construction, reading the
 * image path, title and message from the activity at click time. Sharing turns the file into a
 * FileProvider content URI and offers it through a chooser. Saving asks the system for a new
 * document and leaves the writing to the activity's result handling.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;

import galrotix.quickreminder.ImageViewerActivity;
import galrotix.quickreminder.R;

/** Buttons of the image viewer: 0 close, 1 share the image, 2 save a copy (request 3401). */
public final class ActionClickListener implements View.OnClickListener {
    public final ImageViewerActivity activity;
    public final byte action;

    public ActionClickListener(ImageViewerActivity activity, byte action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        File file = new File(activity.imagePath);
        switch (this.action) {
            case 0:
                activity.finish();
                return;
            case 1: {
                // The authority is the package name plus ".fileprovider"; getUriForFile throws
                // IllegalArgumentException when the file lies outside the provider's configured
                // paths.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, activity.title + "\n\n" + activity.messageContent);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/jpeg");
                // Without this grant the receiving app could not open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_reminder_via)));
                return;
            }
            // Every action other than 0 and 1 lands here, not only 2.
            default: {
                // The chosen document receives the bytes in onActivityResult.
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/jpeg");
                // The file's own name is offered as the new document's name, which the user may
                // change.
                intent.putExtra(Intent.EXTRA_TITLE, file.getName());
                activity.startActivityForResult(intent, 3401);
            }
        }
    }
}
