package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/** Pads a bottom bar by the system bars' side and bottom insets, on top of its own padding (given at construction). */
public final class PaddingInsets implements OnApplyWindowInsetsListener {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public PaddingInsets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        v.setPadding(this.left + insets.getSystemWindowInsetLeft(), this.top,
                this.right + insets.getSystemWindowInsetRight(), this.bottom + insets.getSystemWindowInsetBottom());
        return insets;
    }
}
