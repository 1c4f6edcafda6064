// Stand-in for the Doodle image-editing library (1993hzw Doodle, cn.hzw.doodle; JitPack only, served by no registry
// reached here): only the members QDDoodleActivity calls, doing the work plainly on a Canvas.
package cn.hzw.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;

/** A line of text of the given size and colour, its top-left at x, y. */
public class DoodleText implements IDoodleSelectableItem {
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float x;
    private float y;

    public DoodleText(IDoodle doodle, String text, float size, DoodleColor color, float x, float y) {
        this.text = text;
        this.x = x;
        this.y = y;
        paint.setTextSize(size);
        color.config(paint);
    }

    public String getText() {
        return text;
    }

    @Override
    public void setColor(DoodleColor color) {
        color.config(paint);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawText(text, x, y - paint.ascent(), paint);
    }

    @Override
    public boolean contains(float px, float py) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return px >= x && px <= x + Math.max(bounds.width(), paint.measureText(text))
                && py >= y && py <= y + paint.getTextSize();
    }

    @Override
    public void move(float dx, float dy) {
        x += dx;
        y += dy;
    }
}
