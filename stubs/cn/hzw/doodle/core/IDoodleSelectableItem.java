// Stand-in for the Doodle image-editing library (1993hzw Doodle, cn.hzw.doodle; JitPack only, served by no registry
// reached here): only the members QDDoodleActivity calls, doing the work plainly on a Canvas.
package cn.hzw.doodle.core;

/** An item that can be picked and dragged in edit mode (stickers and text). */
public interface IDoodleSelectableItem extends IDoodleItem {
    boolean contains(float x, float y);

    void move(float dx, float dy);
}
