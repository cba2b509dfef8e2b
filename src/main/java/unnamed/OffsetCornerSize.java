/*
 * Corner size that adds a fixed offset to another corner size and clamps the sum at zero. Nested
 * offsets are folded together at construction, so the wrapped size is never itself an
 * OffsetCornerSize and lookups take a single step.
 */
package unnamed;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

public final class OffsetCornerSize
implements CornerSize {
    public final CornerSize wrapped;
    public final float offset;

    public OffsetCornerSize(float offset, CornerSize cornerSize) {
        // Flatten nested offsets into one.
        while (cornerSize instanceof OffsetCornerSize) {
            // Example: an offset of 2 around an offset of 3 around size S becomes one instance
            // with offset 5 wrapping S.
            OffsetCornerSize inner = (OffsetCornerSize)cornerSize;
            cornerSize = inner.wrapped;
            offset += inner.offset;
        }
        this.wrapped = cornerSize;
        this.offset = offset;
    }

    @Override
    public final float getCornerSize(RectF rectF) {
        // Example: a wrapped size of 4 with offset -6 sums to -2, which is returned as 0.
        return Math.max(0.0f, this.wrapped.getCornerSize(rectF) + this.offset);
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof OffsetCornerSize)) {
            return false;
        }
        OffsetCornerSize other = (OffsetCornerSize)object;
        // Because of the folding in the constructor, two chains with the same base and the same
        // total offset compare equal.
        if (!this.wrapped.equals(other.wrapped) || this.offset != other.offset) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.wrapped, Float.valueOf(this.offset)});
    }
}
