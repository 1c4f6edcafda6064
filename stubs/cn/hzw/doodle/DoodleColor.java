// Stand-in for the Doodle image-editing library (1993hzw Doodle, cn.hzw.doodle; JitPack only, served by no registry
// reached here): only the members QDDoodleActivity calls, doing the work plainly on a Canvas.
package cn.hzw.doodle;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Shader;

/** A plain colour, or a bitmap tiled under the stroke (mosaic). */
public class DoodleColor {
    private final int color;
    private final Bitmap bitmap;

    public DoodleColor(int color) {
        this.color = color;
        this.bitmap = null;
    }

    public DoodleColor(Bitmap bitmap) {
        this.color = 0xFF000000;
        this.bitmap = bitmap;
    }

    public DoodleColor copy() {
        return bitmap == null ? new DoodleColor(color) : new DoodleColor(bitmap);
    }

    void config(Paint paint) {
        if (bitmap == null) {
            paint.setShader(null);
            paint.setColor(color);
        } else {
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
    }
}
