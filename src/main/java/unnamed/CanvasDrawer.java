/*
 * Base for objects that draw onto a Canvas using a matrix, a DrawState and an alpha, with one
 * static identity Matrix available to all.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class CanvasDrawer {
    public static final Matrix identityMatrix = new Matrix();

    public abstract void draw(Matrix matrix, DrawState state, int alpha, Canvas canvas);
}
