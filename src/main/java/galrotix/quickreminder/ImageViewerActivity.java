/*
 * Full-screen image viewer opened with the image path, title and message as intent extras. It
 * shows the image, wires close, share and save buttons to one listener type told apart by a byte
 * code, and pads the action bar for window insets. The save flow ends in onActivityResult, which
 * copies the file at imagePath into the document the user picked. The fields read in onCreate are
 * what the listeners and the result handler act on later.
 */
package galrotix.quickreminder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import unnamed.ActionClickListener;
import unnamed.PaddingInsets;

public class ImageViewerActivity extends AppCompatActivity {
    //Variables
    public String imagePath = "";
    public String title = "";
    public String messageContent = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        Intent imageIntent = getIntent();
        // Any missing extra comes back as null, and the checks below turn it into an empty string
        // so later code never holds a null path, title or message.
        if (imageIntent != null) {
            imagePath = imageIntent.getStringExtra("imagePath");
            title = imageIntent.getStringExtra("title");
            messageContent = imageIntent.getStringExtra("messageContent");
        }

        if (imagePath == null) imagePath = "";
        if (title == null) title = "";
        if (messageContent == null) messageContent = "";

        final ImageView imageViewer = findViewById(R.id.imageViewer);

        Bitmap bitmap = QuickReminder.loadBitmapFile(imagePath, "viewer");
        imageViewer.setImageBitmap(bitmap);

        TextView closeIt = findViewById(R.id.closeIt);
        closeIt.setOnClickListener(new ActionClickListener(this, (byte) 0));

        TextView shareIt = findViewById(R.id.shareIt);
        shareIt.setOnClickListener(new ActionClickListener(this, (byte) 1));

        TextView saveIt = findViewById(R.id.saveIt);
        saveIt.setOnClickListener(new ActionClickListener(this, (byte) 2));

        View actions = findViewById(R.id.imageViewerActions);
        // Without the action bar view the insets listener is skipped, but the buttons above are
        // already wired.
        if (actions == null) return;
        // Keep the view's own padding when window insets are applied
        PaddingInsets paddingInsets = new PaddingInsets(actions.getPaddingLeft(), actions.getPaddingTop(),
                actions.getPaddingRight(), actions.getPaddingBottom());
        ViewCompat.setOnApplyWindowInsetsListener(actions, paddingInsets);
        // Asking for insets right away makes the listener run now, not only on the next layout
        // pass.
        ViewCompat.requestApplyInsets(actions);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        try {
            super.onActivityResult(requestCode, resultCode, resultIntent);
            // Only a successful result for request code 3401 that carries an intent is handled;
            // every other result is ignored after the super call.
            if (requestCode == 3401 && resultCode == RESULT_OK && resultIntent != null) {
                Uri targetUri = resultIntent.getData();
                if (targetUri != null) {
                    // try-with-resources closes both streams, even when the copy fails part way;
                    // an empty imagePath makes FileInputStream throw FileNotFoundException, which
                    // reaches the catch below.
                    try (java.io.FileInputStream inputStream = new java.io.FileInputStream(new java.io.File(imagePath))) {
                        try (java.io.OutputStream outputStream = this.getContentResolver().openOutputStream(targetUri)) {
                            // openOutputStream can return null, and then nothing is written and no
                            // toast is shown.
                            if (outputStream != null) {
                                byte[] buffer = new byte[8192];
                                int length;
                                // read returns -1 at end of file; each pass writes only the bytes
                                // actually read, so a 20000-byte file goes out as 8192 + 8192 +
                                // 3616.
                                while ((length = inputStream.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, length);
                                }
                                Toast.makeText(this, R.string.image_saved, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        } catch (java.io.IOException e) {
            Toast.makeText(this, R.string.oops_error, Toast.LENGTH_SHORT).show();
        }
    }
}
