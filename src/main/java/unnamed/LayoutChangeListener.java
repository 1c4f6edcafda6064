package unnamed;

import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Once the text view is laid out, limits it to maxLines lines with an ellipsis at the end.
 */
public class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public TextView textView;
    public int maxLines;

    public LayoutChangeListener(TextView textView, int maxLines) {
        this.textView = textView;
        this.maxLines = maxLines;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so it runs once. setMaxLines triggers another layout pass, which would
        // call it again.
        textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // The line count is known only after layout.
        if (textView.getLineCount() > maxLines) {
            textView.setMaxLines(maxLines);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
