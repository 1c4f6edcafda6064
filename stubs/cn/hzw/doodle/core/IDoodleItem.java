// Stand-in for the Doodle image-editing library (1993hzw Doodle, cn.hzw.doodle; JitPack only, served by no registry
// reached here): only the members QDDoodleActivity calls, doing the work plainly on a Canvas.
package cn.hzw.doodle.core;

import android.graphics.Canvas;

import cn.hzw.doodle.DoodleColor;

/** Something drawn over the image, in the coordinates of the image as shown (see DoodleView). */
public interface IDoodleItem {
    void setColor(DoodleColor color);

    void draw(Canvas canvas);
}
