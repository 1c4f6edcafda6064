// Stand-in for the Doodle image-editing library (1993hzw Doodle, cn.hzw.doodle; JitPack only, served by no registry
// reached here): only the members QDDoodleActivity calls, doing the work plainly on a Canvas.
package cn.hzw.doodle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleItem;

/**
 * Shows the image fitted and centred; items (strokes, stickers, text) are kept in the coordinates of the
 * image as shown ("centre" coordinates: origin at its top-left, getCenterWidth() x getCenterHeight()).
 * save() draws them over a copy of the full-size image.
 */
@SuppressLint("ViewConstructor")
public class DoodleView extends FrameLayout implements IDoodle {
    private final Bitmap bitmap;
    private final IDoodleListener listener;
    private final List<IDoodleItem> items = new ArrayList<>();
    private DoodleColor color = new DoodleColor(Color.RED);
    private float size = 25;
    private DoodlePen pen = DoodlePen.BRUSH;
    private DoodleShape shape = DoodleShape.HAND_WRITE;
    private boolean drawableOutside;
    private boolean editMode;
    private boolean ready;
    private float centerScale = 1;
    private float centerTransX;
    private float centerTransY;
    private DoodleTouchDetector touchDetector;

    /**
     * optimizeDrawing is ignored here, while the Doodle library uses it to switch on its optimised
     * drawing mode.
     */
    public DoodleView(Context context, Bitmap bitmap, boolean optimizeDrawing, IDoodleListener listener) {
        super(context);
        this.bitmap = bitmap;
        this.listener = listener;
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0 && w > 0 && h > 0) {
            centerScale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            centerTransX = (w - bitmap.getWidth() * centerScale) / 2;
            centerTransY = (h - bitmap.getHeight() * centerScale) / 2;
        }
        if (!ready) {
            ready = true;
            listener.onReady(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(centerTransX, centerTransY);
        canvas.save();
        canvas.scale(centerScale, centerScale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
        if (!drawableOutside) {
            canvas.clipRect(0, 0, getCenterWidth(), getCenterHeight());
        }
        for (IDoodleItem item : items) {
            item.draw(canvas);
        }
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchDetector != null ? touchDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    public void setDefaultTouchDetector(DoodleTouchDetector touchDetector) {
        this.touchDetector = touchDetector;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** Width of the image as shown. */
    public float getCenterWidth() {
        return bitmap.getWidth() * centerScale;
    }

    /** Height of the image as shown. */
    public float getCenterHeight() {
        return bitmap.getHeight() * centerScale;
    }

    float toX(float touchX) {
        return touchX - centerTransX;
    }

    float toY(float touchY) {
        return touchY - centerTransY;
    }

    List<IDoodleItem> getItems() {
        return items;
    }

    DoodlePen getPen() {
        return pen;
    }

    /** Starts a freehand stroke of the current colour and size at x, y. */
    Stroke startStroke(float x, float y) {
        Stroke stroke = new Stroke(color.copy(), size, x, y);
        addItem(stroke);
        return stroke;
    }

    @Override
    public void setColor(DoodleColor color) {
        this.color = color;
    }

    @Override
    public DoodleColor getColor() {
        return color;
    }

    @Override
    public void setSize(float size) {
        this.size = size;
    }

    @Override
    public void setPen(DoodlePen pen) {
        this.pen = pen;
    }

    @Override
    public void setShape(DoodleShape shape) {
        this.shape = shape;
    }

    @Override
    public void setIsDrawableOutside(boolean isDrawableOutside) {
        this.drawableOutside = isDrawableOutside;
    }

    @Override
    public void addItem(IDoodleItem item) {
        items.add(item);
        invalidate();
    }

    @Override
    public void undo() {
        if (!items.isEmpty()) {
            items.remove(items.size() - 1);
            invalidate();
        }
    }

    @Override
    public void save() {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.scale(1 / centerScale, 1 / centerScale);
        for (IDoodleItem item : items) {
            item.draw(canvas);
        }
        listener.onSaved(this, result, null);
    }

    /** A freehand stroke. */
    static class Stroke implements IDoodleItem {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Stroke(DoodleColor color, float size, float x, float y) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(size);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            color.config(paint);
            path.moveTo(x, y);
        }

        void lineTo(float x, float y) {
            path.lineTo(x, y);
        }

        @Override
        public void setColor(DoodleColor color) {
            color.config(paint);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }
}
