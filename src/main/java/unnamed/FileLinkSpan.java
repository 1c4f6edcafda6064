/*
 * Makes a file name inside a line of text tappable. The span draws its text in the given color
 * without an underline. On a tap it passes its file id and URL to the listener, or does nothing
 * when no listener is set.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable file name in a group notify line; its place in the text is kept in start/length.
 */
public class FileLinkSpan extends ClickableSpan {
    public int color;
    public String fileId;
    public String url;
    public OnFileClickListener listener;
    /**
     * startIndex and length are only stored here. The code that builds the text sets them and
     * reads them back to place the span.
     */
    public int startIndex;
    public int length;

    public interface OnFileClickListener {
        void onClick(String fileId, String url);
    }

    public FileLinkSpan(int color, String fileId, String url, OnFileClickListener listener) {
        this.color = color;
        this.fileId = fileId;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) listener.onClick(fileId, url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
