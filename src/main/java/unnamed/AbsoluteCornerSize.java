package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

/**
 * Corner size fixed at one value, independent of the shape's bounds.
 */
public final class AbsoluteCornerSize implements CornerSize {
    public final float size;

    public AbsoluteCornerSize(float f) {
        this.size = f;
    }

    @Override
    public final float getCornerSize(RectF rectF) {
        // The bounds are ignored; every rectangle gets the same size.
        return this.size;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof AbsoluteCornerSize)) {
            return false;
        }
        AbsoluteCornerSize other = (AbsoluteCornerSize)object;
        return this.size == other.size;
    }

    @Override
    public final int hashCode() {
        Object[] objectArray = new Object[]{Float.valueOf(this.size)};
        return Arrays.hashCode(objectArray);
    }
}
