// Stand-in for the Doodle image-editing library (1993hzw Doodle, cn.hzw.doodle; JitPack only, served by no registry
// reached here): only the members QDDoodleActivity calls, doing the work plainly on a Canvas.
package cn.hzw.doodle;

/** HAND_WRITE: freehand strokes. */
public enum DoodleShape {
    HAND_WRITE
}
