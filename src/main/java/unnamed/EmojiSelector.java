package unnamed;

/**
 * Where the emoji grids (QDSmileFragment) report a pick; the panel that shows them sets it.
 */
public class EmojiSelector {
    /**
     * Static: a single listener serves every grid, and a later assignment replaces the earlier
     * one.
     */
    public static OnEmojiSelectedListener listener;

    public interface OnEmojiSelectedListener {
        /**
         * mode: 0 built-in, 1 custom, 2 sticker; position -1 for a recent item or the delete key.
         */
        void onEmojiSelected(int mode, int position, boolean isDelete, String url, String text);
    }
}
