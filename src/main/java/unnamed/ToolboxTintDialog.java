package unnamed;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import galrotix.quickreminder.QuickReminder;
import galrotix.quickreminder.R;

/**
 * Picks the tint of the toolbox tiles from the palette (R.array.mdcolor_500), stored as
 * "toolbox_tile_tint"; "reminder colour" removes it, so the tiles follow the reminder's colour.
 */
public final class ToolboxTintDialog extends Dialog {
    /** Told the tint chosen, to re-tint the tiles. */
    public interface TintListener {
        void onTint(int colour);
    }

    public ToolboxTintDialog(final QuickReminder reminder, final TintListener listener, int tint) {
        super(reminder);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        findViewById(R.id.dialogIcon).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.dialogTitle)).setText(R.string.tile_tint);
        findViewById(R.id.dialogMessage).setVisibility(View.GONE);
        findViewById(R.id.yesButton).setVisibility(View.GONE);
        GridLayout grid = new GridLayout(reminder);
        grid.setColumnCount(5);
        int size = reminder.dpToPx(40), margin = reminder.dpToPx(6);
        TypedArray colours = reminder.getResources().obtainTypedArray(R.array.mdcolor_500);
        for (int i = 0; i < colours.length(); i++) {
            final int colour = colours.getColor(i, Color.BLACK);
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(colour);
            // The current tint is ringed.
            if (colour == tint) swatch.setStroke(reminder.dpToPx(3), Color.GRAY);
            View view = new View(reminder);
            view.setBackground(swatch);
            view.setOnClickListener(v -> {
                reminder.preferences.edit().putInt("toolbox_tile_tint", colour).apply();
                listener.onTint(colour);
                dismiss();
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(view, params);
        }
        colours.recycle();
        ((FrameLayout) findViewById(R.id.dialogContent)).addView(grid);
        TextView useReminderColour = findViewById(R.id.neutralButton);
        useReminderColour.setText(R.string.reminder_colour);
        useReminderColour.setOnClickListener(v -> {
            reminder.preferences.edit().remove("toolbox_tile_tint").apply();
            listener.onTint(reminder.colour);
            dismiss();
        });
        TextView cancel = findViewById(R.id.noButton);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
    }
}
