// Stand-in for the Doodle image-editing library (1993hzw Doodle, cn.hzw.doodle; JitPack only, served by no registry
// reached here): only the members QDDoodleActivity calls, doing the work plainly on a Canvas.
package cn.hzw.doodle;

/** BRUSH draws strokes; BITMAP and TEXT are the sticker and text tools (edit mode). */
public enum DoodlePen {
    BRUSH, BITMAP, TEXT
}
