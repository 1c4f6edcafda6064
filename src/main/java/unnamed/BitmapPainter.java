/*
 * Draws a bitmap onto a canvas with a given paint and is told when its bounds change.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface BitmapPainter {
    void draw(Canvas c, Paint p, Bitmap bitmap);

    void onBoundsChanged(Rect bounds);
}
