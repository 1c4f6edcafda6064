/*
 * Edits text mixed with images, keeping the content as a list of strings in which an image is an
 * entry that wraps a file path in ☆ markers. renderContent turns the list into editor content: it
 * appends text entries and decodes each path into an ImageSpan, which insertImageSpan lays over
 * the marked text. getmContentList goes the other way and reads the editor text back into that
 * list. init runs both at construction, and setmContentList replaces the list and renders it
 * again.
 */
package com.qd.teamwork.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * editText 内图片与文字混排的处理类
 */

public class PicAndTextEditText extends AppCompatEditText {

    public String lineBreak = "\n";
    public Context context;
    // 内容集合（文字及图片路径）
    public List<String> contentList;
    public float touchDownY = 0;

    public PicAndTextEditText(Context context) {
        super(context);
        init(context);
    }

    public PicAndTextEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PicAndTextEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Picks the smaller of the rounded height and width ratios. Example: a 3000×4000 image for
        // 480×800 gives round(4000/800) = 5 and round(3000/480) = 6, so 5; an image within both
        // bounds gives 1.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public Bitmap decodeScaledBitmap(String path, int destWidth, int destHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so the sample size is chosen before any pixels
        // are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, destWidth, destHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Null when the file cannot be decoded.
        if (bitmap == null) {
            return null;
        }
        Resources r = context.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        int width = dm.widthPixels;
        // Rescales to the full screen width and keeps the aspect ratio: a 600×800 bitmap on a 1080
        // px wide screen becomes 1080×1440. The first-pass sample size therefore only limits
        // decoding memory.
        bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(),
                false);
        return bitmap;
    }

    public final void init(Context context) {
        this.context = context;
        contentList = getmContentList();
        renderContent();
    }

    /**
     * 在光标处插入图片
     */
    public final SpannableString insertImageSpan(String key, Bitmap bitmap) {
        SpannableString spannableString = null;
        Editable et = getEditableText();
        int start = getSelectionStart();
        // A negative selection start means there is no cursor; the image then goes at the end.
        if (start < 0) {
            start = et.length();
        }
        SpannableString lineSpan = new SpannableString("\n");
        // Three inserts at the same offset each land before the one before. With "ab" and the
        // cursor at 2, the text becomes "ab\n", then "ab☆k☆\n", then "ab\n☆k☆\n", so the image
        // sits on its own line.
        et.insert(start, lineSpan);
        String tempKey = "☆"+ key +"☆";
        spannableString = new SpannableString(tempKey);
        ImageSpan span = new ImageSpan(context, bitmap);
        // The span covers the whole marked key, so on screen the path text is replaced by the
        // image, but it stays in getText, which getmContentList reads.
        spannableString.setSpan(span, 0, tempKey.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (start < 0 || start >= et.length()) {
            et.append(spannableString);
        } else {
            et.insert(start, spannableString);
        }
        et.insert(start, lineSpan);
        return spannableString;
    }

    public final void renderContent() {
        if (contentList.size() > 0) {
            for (String str : contentList) {
                // Entries with a marker become images: every ☆ is removed and the rest is used as
                // the file path, decoded to about 480×800 before screen scaling. Output is added
                // after any text already present, and nothing is cleared first.
                if (str.indexOf("☆") != -1) {
                    str = str.replace("☆", "");
                    insertImageSpan(str, decodeScaledBitmap(str, 480, 800));
                } else {
                    SpannableString spannableString = new SpannableString(str);
                    append(spannableString);
                }
            }
        }
    }

    public List<String> getmContentList() {
        if (contentList == null) {
            contentList = new ArrayList<>();
        }
        // Every line break is removed, including the ones insertImageSpan adds around each image,
        // so the text on either side of an image is joined.
        String content = getText().toString().replaceAll(lineBreak, "");
        if (content.length() > 0 && content.contains("☆")) {
            // Splits on the marker: "a☆p☆b" gives ["a", "☆p☆", "b"]; the odd entries are image
            // paths and keep their markers, so renderContent shows them as images again.
            String[] split = content.split("☆");
            contentList.clear();
            for (int i = 0; i < split.length; i++) {
                contentList.add(i % 2 == 1 ? "☆" + split[i] + "☆" : split[i]);
            }
        } else {
            // Without a marker the whole stripped text, possibly empty, is added as one more
            // entry; this branch does not clear the list.
            contentList.add(content);
        }
        return contentList;
    }

    public void setmContentList(List<String> mContentList) {
        if (contentList == null) {
            contentList = new ArrayList<>();
        }
        contentList.clear();
        // Copies the entries, so later changes to the caller's list do not reach this one;
        // renderContent then appends them to the current text.
        contentList.addAll(mContentList);
        renderContent();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Remembered so ACTION_MOVE can measure vertical travel from the press point.
                touchDownY =  event.getY();
                requestFocus();
                break;

            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // A vertical drag of more than 20 px drops focus; every event still goes on to the
                // normal EditText handling below.
                if (Math.abs(touchDownY-y)>20){
                    clearFocus();
                }
                break;
            case MotionEvent.ACTION_UP:

                break;
        }

        return super.onTouchEvent(event);
    }
}
