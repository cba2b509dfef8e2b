/*
 * Returns a separately tinted copy of a drawable resource, coloured from the context's theme.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

public final class DrawableUtils {
    /** The drawable tinted with the theme's control colour, as the dialogs' icons are shown. */
    public static Drawable tint(Context context, int resId) {
        // mutate keeps the tint off other drawables loaded from the same resource.
        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(context, resId).mutate());
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.colorControlNormal});
        DrawableCompat.setTint(drawable, attributes.getColor(0, Color.GRAY));
        // The TypedArray is recycled once its colour is read; grey is used if the theme lacks the
        // attribute.
        attributes.recycle();
        return drawable;
    }
}
