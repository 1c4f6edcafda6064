package unnamed;

/**
 * The positions (inclusive) a dragged row may move between.
 */
public class DragRange {
    public final int start;
    public final int end;

    public DragRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Both ends are inclusive; a start above end contains nothing.
     */
    public boolean contains(int position) {
        return position >= start && position <= end;
    }
}
