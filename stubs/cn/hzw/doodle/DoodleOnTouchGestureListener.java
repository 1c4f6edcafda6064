// Stand-in for the Doodle image-editing library (1993hzw Doodle, cn.hzw.doodle; JitPack only, served by no registry
// reached here): only the members QDDoodleActivity calls, doing the work plainly on a Canvas.
package cn.hzw.doodle;

import android.view.MotionEvent;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodleSelectableItem;

/** Draws brush strokes, or in edit mode picks and drags stickers and text. */
public class DoodleOnTouchGestureListener {
    private final DoodleView doodle;
    private final ISelectionListener selectionListener;
    private IDoodleSelectableItem selectedItem;
    private DoodleView.Stroke stroke;
    private float lastX;
    private float lastY;

    public interface ISelectionListener {
        void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean selected);

        void onCreateSelectableItem(IDoodle doodle, float x, float y);
    }

    public DoodleOnTouchGestureListener(DoodleView doodle, ISelectionListener selectionListener) {
        this.doodle = doodle;
        this.selectionListener = selectionListener;
    }

    public IDoodleSelectableItem getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(IDoodleSelectableItem selectedItem) {
        IDoodleSelectableItem old = this.selectedItem;
        this.selectedItem = selectedItem;
        if (old != null && old != selectedItem) {
            selectionListener.onSelectedItem(doodle, old, false);
        }
        if (selectedItem != null) {
            selectionListener.onSelectedItem(doodle, selectedItem, true);
        }
    }

    /**
     * This stub handles only one-finger strokes and drags; the Doodle library's listener also
     * zooms and moves the image with pinch and scroll gestures.
     */
    boolean onTouchEvent(MotionEvent event) {
        float x = doodle.toX(event.getX());
        float y = doodle.toY(event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (doodle.isEditMode()) {
                    IDoodleSelectableItem hit = null;
                    for (IDoodleItem item : doodle.getItems()) {
                        if (item instanceof IDoodleSelectableItem && ((IDoodleSelectableItem) item).contains(x, y)) {
                            hit = (IDoodleSelectableItem) item;
                        }
                    }
                    setSelectedItem(hit);
                    if (hit == null) {
                        selectionListener.onCreateSelectableItem(doodle, x, y);
                    }
                } else if (doodle.getPen() == DoodlePen.BRUSH) {
                    stroke = doodle.startStroke(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (stroke != null) {
                    stroke.lineTo(x, y);
                } else if (selectedItem != null) {
                    selectedItem.move(x - lastX, y - lastY);
                }
                doodle.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stroke = null;
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
