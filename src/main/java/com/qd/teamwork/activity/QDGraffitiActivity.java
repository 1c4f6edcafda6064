/*
 * Loads the image from the "filePath" extra into a QDGraffitiView, where the user can draw on it,
 * undo, pick a pen colour, save a snapshot or send it back. Pen colours come from PEN_COLORS,
 * shown as generated circle buttons in a panel that the colour button shows and hides. Tapping a
 * swatch sets selectedColorIndex, rebuilds the whole panel so the ring marks the new choice, then
 * passes the colour to the view. Send returns the snapshot's path with RESULT_OK; a confirmed back
 * press returns the original path with RESULT_CANCELED.
 */
package com.qd.teamwork.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qd.teamwork.R;
import com.qd.teamwork.view.QDGraffitiView;

import unnamed.AvatarGenerator;
import unnamed.ImageLoader;

/**
 * 涂鸦
 *
 */

public class QDGraffitiActivity extends QDBaseActivity {
    public QDGraffitiView graffitiView;
    public Button undoButton;
    public Button colorButton;
    public Button saveButton;
    public Button sendButton;

    public LinearLayout colorPanel;
    /**
     * Index into PEN_COLORS, starting at 0, so the first swatch is ringed when the panel is first
     * built.
     */
    public int selectedColorIndex;

    /**
     * Seven fully opaque colours, added to the panel in this order.
     */
    public static final int[] PEN_COLORS = {
            Color.argb(255, 221, 42, 28),
            Color.argb(255, 255, 255, 255),
            Color.argb(255, 239, 207, 5),
            Color.argb(255, 27, 166, 26),
            Color.argb(255, 21, 75, 229),
            Color.argb(255, 166, 26, 158),
            Color.argb(255, 26, 128, 166)
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graffiti);
        initTitleView();

        colorPanel = findViewById(R.id.layout);
        graffitiView = findViewById(R.id.view_graffiti);
        saveButton = findViewById(R.id.btn_gra_save);
        undoButton = findViewById(R.id.btn_gra_undo);
        colorButton = findViewById(R.id.btn_gra_color);
        sendButton = findViewById(R.id.btn_gra_send);

        tvTitleName.setText(R.string.str_edit);

        String graffitiFilePath = getIntent().getStringExtra("filePath");
        ImageLoader.getInstance().display(context, graffitiFilePath, graffitiView);
        // CENTER_CROP fills the view and may trim image edges, so the snapshot captures only the
        // visible area.
        graffitiView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        buildColorPanel();
        setListener();
    }

    public final void setListener() {
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graffitiView.undo();
            }
        });

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendImage();
            }
        });
    }

    /**
     * 截图
     */
    public void saveImage() {
        // The snapshot comes from the view's drawing cache, which must be enabled before
        // getDrawingCache. The last shareBitmap argument is false here and true in sendImage, and
        // only sendImage uses the returned path.
        graffitiView.setDrawingCacheEnabled(true);
        AvatarGenerator.shareBitmap(graffitiView.getDrawingCache(), "save", getApplicationContext(), false);
    }

    /**
     * 发送图片
     */
    public void sendImage() {
        graffitiView.setDrawingCacheEnabled(true);
        // The path shareBitmap returns becomes the "filePath" result for the caller.
        String sendFilePath = AvatarGenerator.shareBitmap(graffitiView.getDrawingCache(), "send", getApplicationContext(), true);

        Intent intent = new Intent();
        intent.putExtra("filePath", sendFilePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void togglePanel() {
        // Only VISIBLE and GONE are handled; an INVISIBLE panel is left as it is. The button
        // background tracks the panel's state.
        if (colorPanel.getVisibility() == View.VISIBLE) {
            colorPanel.setVisibility(View.GONE);
            colorButton.setBackgroundResource(R.mipmap.im_pen_btn_normal);
        } else if (colorPanel.getVisibility() == View.GONE) {
            colorPanel.setVisibility(View.VISIBLE);
            colorButton.setBackgroundResource(R.mipmap.im_pen_btn_pressed);
        }
    }

    /**
     * 画笔颜色选择
     */
    public final void buildColorPanel() {
        // Each swatch is a 60x60 bitmap with shapes centred at (30,30). The selected one gets a 2
        // px ring at radius 28, covering 27 to 29, over a filled circle of radius 25, which leaves
        // a 2 px gap between them.
        for (int i = 0, colorLength = PEN_COLORS.length; i < colorLength; i++) {
            Bitmap bitmap = null;
            Canvas canvas = null;
            Paint paint = null;
            ImageButton imageButton = null;

            imageButton = new ImageButton(this);
            paint = new Paint();
            paint.setAntiAlias(true);
            bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_4444);
            canvas = new Canvas(bitmap);

            if (selectedColorIndex == i) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.argb(128, 0, 253, 77)); //边框颜色
                paint.setStrokeWidth(2.0f);
                canvas.drawCircle(30, 30, 28, paint);
            }
            paint.setColor(PEN_COLORS[i]); //圆内颜色
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(30, 30, 25, paint);
            // Each button has weight 1.0, so all seven share the panel's free space equally.
            imageButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            imageButton.setImageBitmap(bitmap);
            imageButton.setBackgroundColor(0x525252); //选择器背景
            colorPanel.addView(imageButton);
            // The loop variable is copied to a final local so the anonymous listener can capture
            // it.
            final int index = i;
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColorIndex = index;
                    // Views are removed before rebuilding; otherwise a second set of seven buttons
                    // would be appended and the old ring would remain.
                    colorPanel.removeAllViews();
                    buildColorPanel();

                    graffitiView.setPanitColor(PEN_COLORS[selectedColorIndex]);
                }
            });
        }
    }

    //提示是否退出
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity stays open until the user confirms.
        // Cancel only closes the dialog; confirm finishes with RESULT_CANCELED and passes the
        // original "filePath" back unchanged.
        new AlertDialog.Builder(QDGraffitiActivity.this).setTitle(R.string.str_warn).setMessage(R.string.sure_loginout)
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.str_sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent();
                        intent.putExtra("filePath", getIntent().getStringExtra("filePath"));
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                })
                .show();
    }
}
