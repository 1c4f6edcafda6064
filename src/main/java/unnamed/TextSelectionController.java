/*
 * Adds long-press selection to a TextView: the touch listener records the last touch point, and
 * the long-click handler selects the character under it. It highlights that range with a reused
 * BackgroundColorSpan and shows a menu popup above the range and two handle popups below its ends.
 * The selection range, the hidden flag and the Spannable text are shared by the handles, the menu
 * and the listeners. Dragging a handle changes the range through setSelectionRange, and the
 * handles swap roles when they cross. A scroll hides every popup, and the next pre-draw brings
 * them back 100 ms later.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

/**
 * 文本复制和长按效果支持
 */
public class TextSelectionController {
    /**
     * The single-tap handler casts this to Activity, so the TextView must belong to an Activity
     * context.
     */
    public Context context;
    public TextView textView;
    /**
     * Created when listeners are attached, set to null by onDetach and rebuilt by the attach
     * listener.
     */
    public MenuPopup menu;

    /**
     * After setSelectionRange, start is at most end; text holds the selected characters, or null
     * after clearHighlight.
     */
    public SelectionRange selection = new SelectionRange();

    /**
     * Handle diameter, obtained from builder.textSize through TextLayoutUtils.dpToPx; each
     * SelectionHandle takes half of it as its radius.
     */
    public int handleSize;
    public int handleColor;
    public int highlightColor;
    /**
     * One span object for the whole selection; setting the same span again on the Spannable moves
     * it instead of adding a second highlight.
     */
    public BackgroundColorSpan highlightSpan;
    /**
     * True while no selection is shown; tap, scroll and reposition handling all branch on it.
     */
    public boolean hidden = true;

    public ViewTreeObserver.OnPreDrawListener preDrawListener;

    public ViewTreeObserver.OnScrollChangedListener scrollListener;
    /**
     * Set by the scroll listener and cleared by the pre-draw listener, so a burst of scroll events
     * leads to a single reposition.
     */
    public boolean scrolled;
    /**
     * Captured from the TextView on a long press; highlight spans are set on this object.
     */
    public Spannable text;

    public OnCopyListener copyListener;
    public OnNoteListener noteListener;

    public TextSelectionController(Builder builder) {
        this.textView = builder.textView;
        this.context = textView.getContext();
        this.highlightColor = builder.highlightColor;
        this.handleColor = builder.handleColor;
        this.handleSize = TextLayoutUtils.dpToPx(context, builder.textSize);

        // textView, colors and handleSize must be set first; this also replaces the view's text
        // with a spannable buffer.
        attachListeners();
    }

    public SelectionHandle startHandle;
    public SelectionHandle endHandle;

    /**
     * isLeft changes when handles flip, so startHandle is not always the left end; both handles
     * must already exist.
     */
    public final SelectionHandle pickHandle(boolean left) {
        return (startHandle.isLeft == left) ? startHandle : endHandle;
    }

    /**
     * Only dismisses popups and marks the selection hidden; the span and range remain until
     * clearHighlight.
     */
    public final void hideAll() {
        hidden = true;
        if (startHandle != null) {
            startHandle.dismiss();
        }
        if (endHandle != null) {
            endHandle.dismiss();
        }
        if (menu != null) {
            menu.dismiss();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void attachListeners() {
        GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap with a visible selection clears it; a tap with none finishes the hosting
                // Activity.
                if (!hidden) {
                    clearHighlight();
                    hideAll();
                } else {
                    ((Activity) context).finish();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return true;
            }
        });
        // Re-sets the current text as SPANNABLE so getText returns a Spannable that selectWordAt
        // can highlight.
        textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                // OnLongClickListener gets no coordinates, so it uses the point stored by the
                // touch listener for the same gesture.
                selectWordAt(touchX, touchY);
                return true;
            }
        });
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                detector.onTouchEvent(event);
                // Returning false leaves the event to the TextView, which is what lets it fire the
                // long-click listener.
                return false;
            }
        });
        textView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) {
                // menu is null only after onDetach, which also removed both tree listeners, so
                // they are re-added and the menu rebuilt when the view returns to a window.
                if (menu == null) {
                    textView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                    textView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                    menu = new MenuPopup(context);
                }
            }
            @Override public void onViewDetachedFromWindow(View v) {
                onDetach();
            }
        });
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override public boolean onPreDraw() {
                if (scrolled) {
                    scrolled = false;
                    // The first frame after scrolling schedules a reposition 100 ms later; each
                    // new scheduleMenu call cancels the one still pending.
                    scheduleMenu(100);
                }
                return true;
            }
        };
        textView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override public void onScrollChanged() {
                // Only the first scroll event of a burst hides the popups, and nothing happens
                // while no selection is shown.
                if (!scrolled && !hidden) {
                    scrolled = true;
                    if (menu != null) {
                        menu.dismiss();
                    }
                    if (startHandle != null) {
                        startHandle.dismiss();
                    }
                    if (endHandle != null) {
                        endHandle.dismiss();
                    }
                }
            }
        };
        textView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        menu = new MenuPopup(context);
    }

    public boolean isHidden() {
        return hidden;
    }

    public final void scheduleMenu(int delay) {
        // Removing first keeps at most one reposition queued; a delay of 0 or less runs it at once
        // on the calling thread.
        textView.removeCallbacks(repositionTask);
        if (delay <= 0) {
            repositionTask.run();
        } else {
            textView.postDelayed(repositionTask, delay);
        }
    }

    /**
     * 长按、滚动、键盘等恢复后重新定位选区
     */
    public final Runnable repositionTask = new Runnable() {
        @Override public void run() {
            // A selection cleared while the task was pending leaves nothing to show.
            if (hidden) {
                return;
            }
            if (menu != null) {
                menu.show();
            }
            if (startHandle != null) {
                positionHandle(startHandle);
            }
            if (endHandle != null) {
                positionHandle(endHandle);
            }
        }
    };

    /**
     * 清除高亮
     */
    public final void clearHighlight() {
        // Keeps start and end; only the selected text is dropped, and the span is removed if one
        // was set.
        selection.text = null;
        if (text != null && highlightSpan != null) {
            text.removeSpan(highlightSpan);
            highlightSpan = null;
        }
    }

    /**
     * 设置当前选择内容
     *
     * @param start 左侧光标位置
     * @param end   右侧光标位置
     */
    public final void setSelectionRange(int start, int end) {
        // -1 keeps that end's current value, so a handle can move one end only.
        if (start != -1) {
            selection.start = start;
        }
        if (end != -1) {
            selection.end = end;
        }
        // Swapped so start never exceeds end: (8, 3) becomes start 3, end 8, giving subSequence a
        // valid range.
        if (selection.start > selection.end) {
            int s = selection.start;
            selection.start = selection.end;
            selection.end = s;
        }
        if (text != null) {
            if (highlightSpan == null) {
                highlightSpan = new BackgroundColorSpan(highlightColor);
            }
            selection.text = text.subSequence(selection.start, selection.end).toString();
            // INCLUSIVE_EXCLUSIVE covers the same characters as subSequence, start through end
            // minus one.
            text.setSpan(highlightSpan, selection.start, selection.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // copyListener hears every change of range, not only the copy action.
            if (copyListener != null) {
                copyListener.onCopy(selection.text);
            }
        }
    }

    public void setNoteListener(OnNoteListener noteListener) {
        this.noteListener = noteListener;
    }

    public final void positionHandle(SelectionHandle handle) {
        Layout layout = textView.getLayout();
        // The left handle follows selection.start and the right one selection.end.
        int offset = handle.isLeft ? selection.start : selection.end;

        int x = (int) layout.getPrimaryHorizontal(offset);
        int line = layout.getLineForOffset(offset);

        // The handle sits at the bottom of the line holding its offset, moved up by the TextView's
        // own content scroll.
        handle.showAt(x, layout.getLineBottom(line) - textView.getScrollY());
    }

    public int touchX;
    public int touchY;

    /**
     * 处理触摸事件，显示选择的内容和handle
     *
     * @param x 触摸点x
     * @param y 触摸点y
     */
    public final void selectWordAt(int x, int y) {
        // The previous selection's popups and span are removed before the new one is made.
        hideAll();
        clearHighlight();

        hidden = false;
        if (startHandle == null) {
            startHandle = new SelectionHandle(true);
        }
        if (endHandle == null) {
            endHandle = new SelectionHandle(false);
        }

        int startOffset, endOffset;

        startOffset = TextLayoutUtils.getOffsetAt(textView, x, y);
        // The initial selection is the single character under the touch point.
        endOffset = startOffset + 1;

        // 因为当前用的TextView是SpannableString,所以这个text不为空
        if (textView.getText() instanceof Spannable) {
            this.text = (Spannable) textView.getText();
        }
        // A touch that maps to an offset at or past the text length selects nothing.
        if (text != null && startOffset < textView.getText().length()) {
            setSelectionRange(startOffset, endOffset);

            // Handles are placed after the range is set because positionHandle reads
            // selection.start and selection.end.
            positionHandle(startHandle);
            positionHandle(endHandle);

            //显示menu
            menu.show();
        }
    }

    public void reset() {
        clearHighlight();
        hideAll();

    }

    /**
     * Handles are recreated on the next long press; the menu and tree listeners come back through
     * the attach listener.
     */
    public void onDetach() {
        textView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        textView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        clearHighlight();
        hideAll();
        startHandle = null;
        endHandle = null;
        menu = null;
    }

    public interface OnNoteListener {
        void onNote(CharSequence text);
    }

    public interface OnCopyListener {
        void onCopy(CharSequence text);
    }

    /**
     * Content is measured once up front so show can place the popup using its size before it is
     * laid out.
     */
    public class MenuPopup {
        public PopupWindow popup;
        public int[] location = new int[2];
        public int width;
        public int height;

        public MenuPopup(final Context context) {
            //处理popupWindow 显示内容
            View popupview = LayoutInflater.from(context).inflate(R.layout.layout_operate_windows, null);

            //测量大小
            popupview.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width =  popupview.getMeasuredWidth();
            height = popupview.getMeasuredHeight();

            popup = new PopupWindow(popupview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popup.setClippingEnabled(false);

            popupview.findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) TextSelectionController.this.context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // The selected text is both label and content of the clip, and is passed to
                    // copyListener before clearHighlight sets it to null.
                    clipboard.setPrimaryClip(ClipData.newPlainText(selection.text, selection.text));
                    if (copyListener != null) {
                        copyListener.onCopy(selection.text);
                    }
                    clearHighlight();
                    hideAll();

                    QDUtil.showToast(context, "复制成功");
                }
            });
            popupview.findViewById(R.id.tv_select_all).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    hideAll();
                    // hideAll set hidden to true, so it is reset after the range covers the whole
                    // text; scroll and reposition handling then act on the new selection again.
                    setSelectionRange(0,textView.getText().length());
                    hidden = false;
                    positionHandle(startHandle);
                    positionHandle(endHandle);
                    menu.show();
                }
            });
            popupview.findViewById(R.id.tv_note).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (noteListener != null) {
                        // The note callback gets the text before clearHighlight sets it to null.
                        noteListener.onNote(selection.text);
                    }
                    clearHighlight();
                    hideAll();
                }
            });
        }

        public void dismiss() {
            popup.dismiss();
        }

        public void show() {
            // 这部分值需要更细致的代码实现
            textView.getLocationInWindow(location);
            Layout layout = textView.getLayout();

            // Window position of the first selected character, and of the top of its line.
            int x = (int) layout.getPrimaryHorizontal(selection.start) + location[0];
            int y = layout.getLineTop(layout.getLineForOffset(selection.start)) + location[1];

            // Place the menu above the first selected line, kept on screen
            y -=  height + 16;
            x = x <= 0 ? 16 : x;
            y = y < 0 ? 16 : y;

            // A menu that would pass the right screen edge is shifted left to end 16 pixels before
            // it.
            if ((x + width ) > TextLayoutUtils.getScreenWidth(context)) {
                x = TextLayoutUtils.getScreenWidth(context) - width - 16;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popup.setElevation(8);
            }

            popup.showAtLocation(textView,0,x,y);
        }
    }

    /**
     * A View drawn as a circle with one square corner, shown in its own PopupWindow; dragging it
     * moves one end of the selection.
     */
    public class SelectionHandle extends View {
        public PopupWindow popup;
        public int radius;
        public int downX;
        public int downY;
        public int width;
        public int height;
        /**
         * Extra popup width on each side of the drawn shape; getOffsetX subtracts it so the shape
         * stays aligned with the text.
         */
        public int padding = 25;
        public int[] location = new int[2];
        /**
         * The selection range at the start of a drag; moveTo compares against these to detect a
         * handle crossing the other end.
         */
        public int anchorStart;
        public int anchorEnd;
        public boolean isLeft;
        public Paint paint;

        @SuppressWarnings("SuspiciousNameCombination")
        public SelectionHandle(boolean isLeft) {
            super(TextSelectionController.this.context);
            this.radius = handleSize / 2;
            this.width = radius * 2;
            this.height = radius * 2;
            this.isLeft = isLeft;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(handleColor);

            popup = new PopupWindow(this);
            popup.setClippingEnabled(false);
            popup.setWidth(width + (padding*2));
            // Width adds padding on both sides and height half the padding: with a radius of 24
            // the popup is 98 by 60.
            popup.setHeight(height + (padding/2));

            invalidate();
        }

        public final void flip() {
            isLeft = !isLeft;
            invalidate();
        }

        public void dismiss() {
            popup.dismiss();
        }

        public int getOffsetX() {
            return location[0] - padding + textView.getPaddingLeft();
        }

        public int getOffsetY() {
            return location[1] + textView.getPaddingTop();
        }

        public void showAt(int x, int y) {
            textView.getLocationInWindow(location);
            // A left handle ends at x so its body hangs left of the selection start; a right
            // handle begins at x.
            int startOffset = isLeft ? width : 0;
            popup.showAtLocation(textView, Gravity.NO_GRAVITY,
                    x - startOffset + getOffsetX() , y + getOffsetY());
        }

        public void moveTo(int x, int y) {
            textView.getLocationInWindow(location);
            int offset = isLeft ? selection.start : selection.end;

            // The raw screen point is turned into a text offset with y made relative to the
            // TextView, passing the current offset along.
            offset = TextLayoutUtils.getOffsetNear(textView, x, y - location[1], offset);

            // Nothing changes unless the drag reached a different character.
            if (offset != (isLeft ? selection.start : selection.end)) {
                clearHighlight();

                if (isLeft) {
                    // Dragging the start handle past the end anchor swaps roles: with anchors 3
                    // and 8, dragging to 10 flips both handles and sets the range to 8..10.
                    if (offset > anchorEnd) {
                        // swap
                        SelectionHandle other = pickHandle(false);
                        flip();
                        other.flip();
                        anchorStart = anchorEnd;
                        setSelectionRange(anchorStart, offset);
                        other.updatePosition();
                    } else {
                        // Only start moves; -1 keeps end as it is.
                        setSelectionRange(offset, -1);
                    }
                    updatePosition();
                } else {
                    // Mirror case: with anchors 3 and 8, dragging the end handle to 1 flips both
                    // handles and sets the range to 1..3.
                    if (offset < anchorStart) {
                        // swap
                        SelectionHandle other = pickHandle(true);
                        other.flip();
                        flip();
                        anchorEnd = anchorStart;
                        setSelectionRange(offset, anchorEnd);
                        other.updatePosition();
                    } else {
                        setSelectionRange(anchorStart, offset);
                    }
                    updatePosition();
                }
            }
        }

        /**
         * Moves the popup that is already shown, with the same placement as showAt; -1 for width
         * and height keeps its size.
         */
        public final void updatePosition() {
            textView.getLocationInWindow(location);
            Layout layout = textView.getLayout();
            if (isLeft) {
                popup.update(
                        (int) layout.getPrimaryHorizontal(selection.start) - width + getOffsetX(),
                        layout.getLineBottom(layout.getLineForOffset(selection.start)) + getOffsetY(),
                        -1, -1);
            } else {
                popup.update(
                        (int) layout.getPrimaryHorizontal(selection.end) + getOffsetX(),
                        layout.getLineBottom(layout.getLineForOffset(selection.end)) + getOffsetY(),
                        -1, -1);
            }
        }

        @SuppressLint("DrawAllocation")
        @Override
        public void onDraw(Canvas c) {
            // The circle lies below the text line, and the rectangle squares off one top quarter,
            // top-right for a left handle and top-left for a right one, so that corner points at
            // the text.
            c.drawCircle(radius + padding, radius, radius, paint);
            if (isLeft) {
                c.drawRect(radius + padding, 0, radius * 2 + padding, radius, paint);
            } else {
                c.drawRect(padding, 0, radius + padding, radius, paint);
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The range at touch-down is kept as the drag anchors for moveTo.
                    anchorStart = selection.start;
                    anchorEnd = selection.end;
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    QDLog.e("1111","the down x:" + downX + ", y:" + downY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    //dismiss menu
                    menu.dismiss();
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    // Raw screen coordinates are shifted by the touch-down point inside the handle
                    // and by its size before being mapped to a text offset.
                    moveTo(x + downX - width, y + downY - height);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lifting or cancelling the drag shows the menu again for the updated range.
                    menu.show();
                    break;
            }
            return true;
        }
    }

    /**
     * 表示选择的范围
     */
    public class SelectionRange {
        public String text;
        public int start;
        public int end;

    }

    /**
     * 如果定制请使用此类
     */
    public static class Builder {
        public TextView textView;
        /**
         * Colors are ARGB ints; textSize becomes the handle diameter in the constructor.
         */
        public int handleColor = 0xff1379d6;
        public int highlightColor = 0xffafe1f4;
        public float textSize = 24;

        public Builder(TextView textView) {
            this.textView = textView;
        }

        public TextSelectionController build() {
            return new TextSelectionController(this);
        }

        /**
         * 自定义光标颜色
         * @param color 光标颜色
         * @return 返回当前的builder
         */
        public Builder setHandleColor(int color) {
            this.handleColor = color;
            return this;
        }

        /**
         * 自定义文字大小
         * @param textSize 文字大小
         * @return 返回当前的builder
         */
        public Builder setTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        /**
         * 自定义高亮颜色
         * @param color 高亮颜色
         * @return 返回当前
         */
        public Builder setHighlightColor(int color) {
            this.highlightColor = color;
            return this;
        }
    }

}
