// Stand-in for the Doodle image-editing library (1993hzw Doodle, cn.hzw.doodle; JitPack only, served by no registry
// reached here): only the members QDDoodleActivity calls, doing the work plainly on a Canvas.
package cn.hzw.doodle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;

/** A sticker: the bitmap drawn size wide (height to scale) with its centre at x, y. */
public class DoodleBitmap implements IDoodleSelectableItem {
    private final Bitmap bitmap;
    private final RectF bounds = new RectF();

    public DoodleBitmap(IDoodle doodle, Bitmap bitmap, float size, float x, float y) {
        this.bitmap = bitmap;
        float height = bitmap.getWidth() == 0 ? size : size * bitmap.getHeight() / bitmap.getWidth();
        bounds.set(x - size / 2, y - height / 2, x + size / 2, y + height / 2);
    }

    @Override
    public void setColor(DoodleColor color) {
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, bounds, null);
    }

    @Override
    public boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }

    @Override
    public void move(float dx, float dy) {
        bounds.offset(dx, dy);
    }
}
