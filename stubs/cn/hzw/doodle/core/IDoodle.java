// Stand-in for the Doodle image-editing library (1993hzw Doodle, cn.hzw.doodle; JitPack only, served by no registry
// reached here): only the members QDDoodleActivity calls, doing the work plainly on a Canvas.
package cn.hzw.doodle.core;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleShape;

/** The editor: current colour, size, pen and shape; its items; undo and save. */
public interface IDoodle {
    void setColor(DoodleColor color);

    DoodleColor getColor();

    void setSize(float size);

    void setPen(DoodlePen pen);

    void setShape(DoodleShape shape);

    void setIsDrawableOutside(boolean isDrawableOutside);

    void addItem(IDoodleItem item);

    void undo();

    /** Renders the image with its items and hands it to IDoodleListener.onSaved. */
    void save();
}
