/*
 * Corner size that always returns the value given at construction, whatever the shape bounds are.
 * Two instances are equal when their floats compare equal with ==, and the hash is built from the
 * boxed float.
 */
package unnamed;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

public final class FixedCornerSize implements CornerSize {
    public final float size;

    public FixedCornerSize(float f) {
        this.size = f;
    }

    @Override
    public float getCornerSize(RectF rectF) {
        // The bounds are not consulted, so a size of 8 gives 8 on a 10x10 rectangle and on a
        // 500x500 one.
        return this.size;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FixedCornerSize)) {
            return false;
        }
        FixedCornerSize fixedCornerSize = (FixedCornerSize) obj;
        return this.size == fixedCornerSize.size;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{Float.valueOf(this.size)});
    }
}
