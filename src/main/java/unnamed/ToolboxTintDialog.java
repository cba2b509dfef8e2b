/*
 * Builds a dialog with a five-column grid of round swatches, one per palette colour, and a cancel
 * button. Tapping a swatch saves that colour in the app preferences, passes it to the listener and
 * dismisses the dialog. The dialog appears only once show is called.
 */
package unnamed;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import galrotix.quickreminder.QuickReminder;
import galrotix.quickreminder.R;

/** Picks the tint of the toolbox tiles from the palette (R.array.mdcolor_500), stored as "toolbox_tile_tint". */
public final class ToolboxTintDialog {
    /** Told the tint chosen, to re-tint the tiles. */
    public interface TintListener {
        void onTint(int colour);
    }

    public final Dialog dialog;

    public ToolboxTintDialog(final QuickReminder reminder, final TintListener listener, int tint) {
        dialog = DialogFactory.createDialog(reminder, null, reminder.getString(R.string.tile_tint), null, null, null,
                reminder.getString(R.string.cancel));
        dialog.findViewById(R.id.noButton).setOnClickListener(new DismissDialogListener(dialog, (byte) 0));
        GridLayout grid = new GridLayout(reminder);
        grid.setColumnCount(5);
        // Each swatch is 40dp square with 6dp on each side, so a cell takes 52dp and a row of five
        // takes 260dp.
        int size = reminder.dpToPx(40), margin = reminder.dpToPx(6);
        TypedArray colours = reminder.getResources().obtainTypedArray(R.array.mdcolor_500);
        for (int i = 0; i < colours.length(); i++) {
            // An undefined palette entry comes out as black.
            final int colour = colours.getColor(i, Color.BLACK);
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(colour);
            // The current tint is ringed.
            if (colour == tint) swatch.setStroke(reminder.dpToPx(3), Color.GRAY);
            View view = new View(reminder);
            view.setBackground(swatch);
            view.setOnClickListener(v -> {
                // apply writes in the background. The listener gets the same colour directly
                // rather than reading it back.
                reminder.preferences.edit().putInt("toolbox_tile_tint", colour).apply();
                listener.onTint(colour);
                dialog.dismiss();
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(view, params);
        }
        // The array is read only while the swatches are built, so it is recycled after the loop
        // and must not be used after that.
        colours.recycle();
        ((FrameLayout) dialog.findViewById(R.id.dialogContent)).addView(grid);
    }

    public void show() {
        dialog.show();
    }
}
