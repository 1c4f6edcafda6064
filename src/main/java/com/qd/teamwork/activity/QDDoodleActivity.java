/*
 * Hosts a full-screen image editor. It decodes the image whose path comes in the intent, wraps it
 * in a DoodleView inside the frame container, and lets the user draw with a brush or mosaic, place
 * emoji and custom-emoji bitmaps, add text and crop. Toolbar and palette clicks all arrive at
 * onClick, which hands them to selectColor, selectTool, undo, the text-entry buttons or save. Each
 * save goes through the onSaved callback, which writes a PNG. It then either returns the PNG's
 * path to the caller, or passes the file to UCrop when the crop tool has set cropPending.
 * onActivityResult then rebuilds the DoodleView from the cropped or uncropped file, so doodle,
 * doodleView and itemController are replaced on each reload and are always read from the fields.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.DoodleView;

import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.view.round.RoundedImageView;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import cn.hzw.doodle.DoodleBitmap;
import unnamed.BitmapUtils;
import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;
import cn.hzw.doodle.IDoodleListener;
import unnamed.EmojiPanel;
import unnamed.EmojiTextFormatter;
import unnamed.FilePaths;
import unnamed.FileUtils;
import cn.hzw.doodle.DoodleOnTouchGestureListener;
import unnamed.MultiClickListener;
import unnamed.StatusBarUtils;
import cn.hzw.doodle.DoodleText;
import cn.hzw.doodle.DoodleTouchDetector;

public class QDDoodleActivity extends QDBaseActivity implements View.OnClickListener {

    /**
     * doodleView and doodle hold the same object, and doodle is its IDoodle side, used for pen,
     * colour, size and item calls; all three fields start null and are created in loadDoodleImage.
     */
    public DoodleView doodleView;
    /**
     * Gesture listener that holds the current item selection: selectColor recolours its selected
     * text item, and addBitmapItem and addTextItem select each new item through it.
     */
    public DoodleOnTouchGestureListener itemController;
    public IDoodle doodle;

    public FrameLayout doodleContainer;
    public LinearLayout emojiContainer;
    public EmojiPanel emojiPanel;
    public EditText contentEditText;
    public ImageView undoButton, penButton, wordButton, smileButton, cropButton;
    /**
     * completeView is the save button in the bottom bar; cancelView and titleCompleteView are the
     * title-bar buttons shown only while text is being entered.
     */
    public TextView completeView, cancelView, titleCompleteView;
    /**
     * Palette swatches; the chosen one gets a border width of 10 and the others 5 (see
     * selectColor).
     */
    public RoundedImageView mosaicView, mosaicDarkView, blackView, whiteView, redView, yellowView,
            blueView, greenView, purpleView;

    /**
     * Id of the last swatch chosen; it starts at 0, and resource ids are non-zero, so the first
     * selectColor call never returns early.
     */
    public int selectedColorId;
    /**
     * Set only by the crop tool just before save(); onSaved checks it and clears it to choose
     * between cropping and returning the result.
     */
    public boolean cropPending;
    /**
     * Path of the latest PNG written by onSaved; it is also the image reloaded when cropping is
     * cancelled or fails.
     */
    public String outputPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        isFullScreen = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doodle);
        StatusBarUtils.applyFullScreen(this);
        // initViews must run before initEmojiPanel and loadDoodleImage, because both add children
        // to containers that it looks up.
        initViews();
        initEmojiPanel();
        // The caller supplies the image in the filePath extra; if the bitmap cannot be decoded,
        // loadDoodleImage closes the activity.
        loadDoodleImage(getIntent().getStringExtra("filePath"));
    }

    /**
     * 切换Doodle颜色
     */
    public final void selectColor(int id) {
        // Picking the swatch that is already selected does nothing, which also skips rebuilding
        // the mosaic bitmap.
        if (selectedColorId == id) {
            return;
        }
        selectedColorId = id;
        // Every swatch border is first thinned to 5, and the branch below then widens the chosen
        // swatch to 10, so only that swatch looks selected.
        setAllBorderWidths(5);
        if (id == R.id.iv_mosaic) {
            mosaicView.setBorderWidth(10);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_doodle_mosaic, null);
            // Mosaic swatches paint with a bitmap-backed DoodleColor built from a drawable, at
            // size 30 instead of 25; unlike the solid colours, they leave the text field and any
            // selected text item unchanged.
            doodle.setColor(new DoodleColor(BitmapUtils.drawableToBitmap(drawable)));
            doodle.setSize(30);
        } else if (id == R.id.iv_mosaic1) {
            mosaicDarkView.setBorderWidth(10);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_doodle_mosaic_d, null);
            doodle.setColor(new DoodleColor(BitmapUtils.drawableToBitmap(drawable)));
            doodle.setSize(30);
        } else if (id == R.id.iv_black) {
            blackView.setBorderWidth(10);
            doodle.setColor(new DoodleColor(Color.BLACK));
            doodle.setSize(25);
            // Solid colours also tint the text field and recolour the selected item when it is a
            // DoodleText; a selected bitmap item is left as it is.
            contentEditText.setTextColor(Color.BLACK);
            if (itemController.getSelectedItem() != null && itemController.getSelectedItem() instanceof DoodleText) {
                itemController.getSelectedItem().setColor(new DoodleColor(Color.BLACK));
            }
        } else if (id == R.id.iv_white) {
            whiteView.setBorderWidth(10);
            doodle.setColor(new DoodleColor(Color.WHITE));
            doodle.setSize(25);
            contentEditText.setTextColor(Color.WHITE);
            if (itemController.getSelectedItem() != null && itemController.getSelectedItem() instanceof DoodleText) {
                itemController.getSelectedItem().setColor(new DoodleColor(Color.WHITE));
            }
        } else if (id == R.id.iv_red) {
            redView.setBorderWidth(10);
            doodle.setColor(new DoodleColor(Color.parseColor("#FF0000")));
            doodle.setSize(25);
            contentEditText.setTextColor(Color.parseColor("#FF0000"));
            if (itemController.getSelectedItem() != null && itemController.getSelectedItem() instanceof DoodleText) {
                itemController.getSelectedItem().setColor(new DoodleColor(Color.parseColor("#FF0000")));
            }
        } else if (id == R.id.iv_yellow) {
            yellowView.setBorderWidth(10);
            doodle.setColor(new DoodleColor(Color.parseColor("#FF8C00")));
            doodle.setSize(25);
            contentEditText.setTextColor(Color.parseColor("#FF8C00"));
            if (itemController.getSelectedItem() != null && itemController.getSelectedItem() instanceof DoodleText) {
                itemController.getSelectedItem().setColor(new DoodleColor(Color.parseColor("#FF8C00")));
            }
        } else if (id == R.id.iv_green) {
            greenView.setBorderWidth(10);
            doodle.setColor(new DoodleColor(Color.parseColor("#08C45f")));
            doodle.setSize(25);
            contentEditText.setTextColor(Color.parseColor("#08C45f"));
            if (itemController.getSelectedItem() != null && itemController.getSelectedItem() instanceof DoodleText) {
                itemController.getSelectedItem().setColor(new DoodleColor(Color.parseColor("#08C45f")));
            }
        } else if (id == R.id.iv_blue) {
            blueView.setBorderWidth(10);
            doodle.setColor(new DoodleColor(Color.parseColor("#4169E1")));
            doodle.setSize(25);
            contentEditText.setTextColor(Color.parseColor("#4169E1"));
            if (itemController.getSelectedItem() != null && itemController.getSelectedItem() instanceof DoodleText) {
                itemController.getSelectedItem().setColor(new DoodleColor(Color.parseColor("#4169E1")));
            }
        } else if (id == R.id.iv_purple) {
            purpleView.setBorderWidth(10);
            doodle.setColor(new DoodleColor(Color.parseColor("#9400D3")));
            doodle.setSize(25);
            contentEditText.setTextColor(Color.parseColor("#9400D3"));
            if (itemController.getSelectedItem() != null && itemController.getSelectedItem() instanceof DoodleText) {
                itemController.getSelectedItem().setColor(new DoodleColor(Color.parseColor("#9400D3")));
            }
        }
    }

    /**
     * 切换Doodle模式
     */
    public final void selectTool(int id) {
        // Clears the highlight on the pen, text and emoji buttons; only the pen and crop branches
        // set a highlight again, and both put it on the pen button.
        resetButtonTints();
        if (id == R.id.iv_pen) {
            doodle.setPen(DoodlePen.BRUSH);
            doodleView.setEditMode(false);
            penButton.setColorFilter(Color.parseColor("#08C45f"));
            findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
            contentEditText.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
            titleCompleteView.setVisibility(View.GONE);
            findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
            mosaicView.setVisibility(View.VISIBLE);
            mosaicDarkView.setVisibility(View.VISIBLE);
            undoButton.setVisibility(View.VISIBLE);
        } else if (id == R.id.iv_smile) {
            doodle.setPen(DoodlePen.BITMAP);
            // The emoji tool switches to edit mode with the bitmap pen and shows the emoji
            // container; picks in the panel then arrive at addBitmapItem.
            doodleView.setEditMode(true);
            if (emojiContainer.getVisibility() == View.GONE) {
                emojiContainer.setVisibility(View.VISIBLE);
            }
            findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
            contentEditText.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
            titleCompleteView.setVisibility(View.GONE);
            findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
            mosaicView.setVisibility(View.VISIBLE);
            mosaicDarkView.setVisibility(View.VISIBLE);
            undoButton.setVisibility(View.VISIBLE);
        } else if (id == R.id.iv_word) {
            // The text tool hides the bottom bar, the close button, both mosaic swatches and undo,
            // leaving the text field, the solid colour swatches and the cancel/done title buttons;
            // it clears the field so each entry starts empty, then raises the keyboard.
            doodle.setPen(DoodlePen.TEXT);
            contentEditText.setText("");
            doodleView.setEditMode(true);
            emojiContainer.setVisibility(View.GONE);
            findViewById(R.id.layout_bottom).setVisibility(View.GONE);
            cancelView.setVisibility(View.VISIBLE);
            titleCompleteView.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_close).setVisibility(View.GONE);
            mosaicView.setVisibility(View.GONE);
            mosaicDarkView.setVisibility(View.GONE);
            undoButton.setVisibility(View.GONE);
            contentEditText.setVisibility(View.VISIBLE);
            contentEditText.requestFocus();
            showSoftInput(contentEditText);
        } else if (id == R.id.iv_crop) {
            doodle.setPen(DoodlePen.BRUSH);
            doodleView.setEditMode(false);
            penButton.setColorFilter(Color.parseColor("#08C45f"));
            findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
            contentEditText.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
            titleCompleteView.setVisibility(View.GONE);
            findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
            mosaicView.setVisibility(View.VISIBLE);
            mosaicDarkView.setVisibility(View.VISIBLE);
            undoButton.setVisibility(View.VISIBLE);
            // The crop tool does not crop here: it sets cropPending and saves, and onSaved sees
            // the flag and launches UCrop on the PNG it has just written.
            cropPending = true;
            doodle.save();
        }
    }

    /**
     * Binds the bottom tool bar and the colour bar through their parent layouts; every button
     * except close is routed to onClick.
     */
    public final void initViews() {
        doodleContainer = findViewById(R.id.frame_layout);
        emojiContainer = findViewById(R.id.ll_container);
        View bottom = findViewById(R.id.layout_bottom);
        penButton = bottom.findViewById(R.id.iv_pen);
        smileButton = bottom.findViewById(R.id.iv_smile);
        wordButton = bottom.findViewById(R.id.iv_word);
        cropButton = bottom.findViewById(R.id.iv_crop);
        completeView = bottom.findViewById(R.id.tv_complete);
        View color = findViewById(R.id.layout_color);
        undoButton = color.findViewById(R.id.iv_undo);
        mosaicView = color.findViewById(R.id.iv_mosaic);
        mosaicDarkView = color.findViewById(R.id.iv_mosaic1);
        whiteView = color.findViewById(R.id.iv_white);
        blackView = color.findViewById(R.id.iv_black);
        redView = color.findViewById(R.id.iv_red);
        yellowView = color.findViewById(R.id.iv_yellow);
        blueView = color.findViewById(R.id.iv_blue);
        greenView = color.findViewById(R.id.iv_green);
        purpleView = color.findViewById(R.id.iv_purple);
        contentEditText = findViewById(R.id.et_content);
        cancelView = findViewById(R.id.tv_cancel);
        titleCompleteView = findViewById(R.id.tv_title_complete);
        // Starts with every swatch at the wide border and the pen highlighted, matching the brush
        // mode that onReady sets.
        setAllBorderWidths(10);
        penButton.setColorFilter(Color.parseColor("#08C45f"));

        // Close uses MultiClickListener and normal back handling, so leaving this way sets no
        // result and the caller gets RESULT_CANCELED.
        findViewById(R.id.iv_close).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                onBackPressed();
            }
        });
        penButton.setOnClickListener(this);
        wordButton.setOnClickListener(this);
        smileButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        mosaicDarkView.setOnClickListener(this);
        mosaicView.setOnClickListener(this);
        whiteView.setOnClickListener(this);
        blackView.setOnClickListener(this);
        redView.setOnClickListener(this);
        yellowView.setOnClickListener(this);
        blueView.setOnClickListener(this);
        greenView.setOnClickListener(this);
        purpleView.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        titleCompleteView.setOnClickListener(this);
        completeView.setOnClickListener(this);
    }

    /**
     * Only the three mode buttons are tinted here; the crop button never receives a highlight.
     */
    public final void resetButtonTints() {
        penButton.setColorFilter(Color.WHITE);
        wordButton.setColorFilter(Color.WHITE);
        smileButton.setColorFilter(Color.WHITE);
    }

    /**
     * Applies one border width to all nine swatches; selectColor uses it to clear the previous
     * selection.
     */
    public final void setAllBorderWidths(float borderWidth) {
        mosaicView.setBorderWidth(borderWidth);
        mosaicDarkView.setBorderWidth(borderWidth);
        whiteView.setBorderWidth(borderWidth);
        blackView.setBorderWidth(borderWidth);
        redView.setBorderWidth(borderWidth);
        yellowView.setBorderWidth(borderWidth);
        greenView.setBorderWidth(borderWidth);
        blueView.setBorderWidth(borderWidth);
        purpleView.setBorderWidth(borderWidth);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 144 is the request code used when the emoji panel opens QDAddCustomEmojiActivity; a
        // successful return reloads the custom emoji list.
        if (resultCode == RESULT_OK && requestCode == 144) {
            emojiPanel.refreshCustomEmoji();
        }
        // A crop result removes the old DoodleView and builds a new one, so undo history does not
        // carry over; cancel or error reloads outputPath, the uncropped PNG written just before
        // UCrop started.
        if (requestCode == UCrop.REQUEST_CROP) {
            doodleContainer.removeAllViews();
            if (resultCode == RESULT_OK) {
                loadDoodleImage(UCrop.getOutput(data).getPath());
            } else {
                if (resultCode == UCrop.RESULT_ERROR) {
                    QDUtil.showToast(context, "Crop error");
                }
                loadDoodleImage(outputPath);
            }
        }
    }

    /**
     * Builds a new DoodleView for the given file and installs it as doodle, doodleView and
     * itemController; onCreate calls it once, and onActivityResult calls it again after each crop.
     */
    public final void loadDoodleImage(String filePath) {
        Bitmap bitmap;
        // Images opened from chat are decoded directly with BitmapFactory, with one retry at
        // inSampleSize 2 (half width and height) if the full decode runs out of memory; images
        // from other sources go through BitmapUtils.loadBitmap.
        if (!getIntent().getBooleanExtra("isFromChat", false)) {
            bitmap = BitmapUtils.loadBitmap(filePath, context);
        } else {
            try {
                bitmap = BitmapFactory.decodeFile(filePath);
            } catch (OutOfMemoryError e) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                bitmap = BitmapFactory.decodeFile(filePath, options);
            }
        }

        // A bitmap that cannot be decoded shows a toast and closes the editor without setting a
        // result.
        if (bitmap == null) {
            QDUtil.showToast(context, "该手机不支持图片编辑");
            finish();
            return;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Estimates memory at four bytes per pixel and doubles scale until size / scale is at most
        // 100 MiB; for example, 8000 x 4000 gives 128,000,000 bytes, above 104,857,600, so scale
        // becomes 2 and the bitmap is redrawn at 4000 x 2000.
        int size = width * height * 4;
        int maxSize = 100 * 1024 * 1024;
        int scale = 1;
        while (size / scale > maxSize) scale *= 2;

        if (scale > 1) {
            Matrix matrix = new Matrix();
            matrix.setScale(1f / scale, 1f / scale);
            // createBitmap with a scaling matrix returns a new, smaller bitmap; passing false for
            // the filter means no smoothing is applied.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        }

        doodleView = new DoodleView(this, bitmap, true, new IDoodleListener() {
            @Override
            public void onReady(IDoodle doodle) {
                // Reads the activity field rather than the callback parameter, so it relies on
                // doodle being assigned right after this constructor. Sets the same colour as the
                // red swatch at size 25, with a freehand brush and setIsDrawableOutside(false).
                QDDoodleActivity.this.doodle.setColor(new DoodleColor(Color.parseColor("#FF0000")));
                QDDoodleActivity.this.doodle.setSize(25);
                QDDoodleActivity.this.doodle.setPen(DoodlePen.BRUSH);
                QDDoodleActivity.this.doodle.setShape(DoodleShape.HAND_WRITE);
                QDDoodleActivity.this.doodle.setIsDrawableOutside(false);
            }

            @Override
            public void onSaved(IDoodle doodle, Bitmap bitmap, Runnable callback) {
                // Each save writes a new PNG named by timestamp under FilePaths.DIRECTORY and
                // stores its path in outputPath before branching.
                outputPath = FilePaths.DIRECTORY + System.currentTimeMillis() + ".png";
                FileUtils.saveBitmap(bitmap, outputPath);
                // The flag is cleared before UCrop starts, so the next save returns to the caller
                // instead of cropping again; the crop target gets its own Crop_ timestamped name,
                // and free-style cropping is enabled.
                if (cropPending) { // 裁剪
                    cropPending = false;
                    Uri sourceUri = Uri.fromFile(new File(outputPath));
                    Uri destinationUri = Uri.fromFile(new File(FilePaths.DIRECTORY + "Crop_" + System.currentTimeMillis() + ".png"));
                    UCrop.Options options = new UCrop.Options();
                    options.setFreeStyleCropEnabled(true);
                    UCrop.of(sourceUri, destinationUri)
                            .withOptions(options)
                            .start(QDDoodleActivity.this);
                } else {
                    // A plain save returns the PNG path in the filePath extra, the same key this
                    // activity reads its input from, and closes the editor.
                    Intent data = new Intent();
                    data.putExtra("filePath", outputPath);
                    setResult(RESULT_OK, data);
                    QDDoodleActivity.this.finish();
                }
            }
        });
        // This assignment must follow construction directly, because onReady, selectColor and the
        // add methods all reach the view through this field.
        doodle = doodleView;

        // Both selection callbacks are empty; the code reads the selection with getSelectedItem
        // and sets it with setSelectedItem.
        itemController = new DoodleOnTouchGestureListener(doodleView, new DoodleOnTouchGestureListener.ISelectionListener() {
            @Override
            public void onSelectedItem(IDoodle doodle, IDoodleSelectableItem item, boolean b) {
                // unused
            }

            @Override
            public void onCreateSelectableItem(IDoodle doodle, float x, float y) {
                // unused
            }
        });

        // The view only accepts gestures and appears on screen once the detector is installed and
        // addView has run; a reload after cropping repeats both on a container that has just been
        // emptied.
        DoodleTouchDetector detector = new DoodleTouchDetector(context, itemController);
        doodleView.setDefaultTouchDetector(detector);

        doodleContainer.addView(doodleView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Places the emoji panel in emojiContainer and turns each pick into a bitmap item on the
     * image.
     */
    public final void initEmojiPanel() {
        emojiPanel = new EmojiPanel(context, getSupportFragmentManager(), true);
        emojiContainer.addView(emojiPanel.getView());
        emojiPanel.setListener(new EmojiPanel.Listener() {
            @Override
            public void onEmojiClick(int type, int superPos, boolean bFirst, String inentyName, String otherName) {
                // Type 0 is a built-in emoji looked up by superPos. Type 1 is a custom emoji:
                // position 0 opens QDAddCustomEmojiActivity with request 144, and any other
                // position loads the image at inentyName, but only when otherName is empty. Other
                // types are ignored.
                if (type == 0) {
                    Bitmap bitmap = BitmapUtils.drawableToBitmap(EmojiTextFormatter.getInstance().getEmojiDrawable(superPos));
                    addBitmapItem(bitmap);
                } else if (type == 1) {
                    if (superPos == 0) {
                        startActivityForResult(new Intent(context, QDAddCustomEmojiActivity.class), 144);
                    } else {
                        if (TextUtils.isEmpty(otherName)) {
                            Bitmap bitmap = BitmapUtils.loadBitmap(inentyName, context);
                            addBitmapItem(bitmap);
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds a bitmap item of size 100 at half the view's centre width and height, then makes it the
     * selected item.
     */
    public final void addBitmapItem(Bitmap bitmap) {
        DoodleBitmap item = new DoodleBitmap(doodle, bitmap, 100,
                doodleView.getCenterWidth() / 2, doodleView.getCenterHeight() / 2);
        doodle.addItem(item);
        itemController.setSelectedItem(item);
    }

    public final void addTextItem() {
        // Text that is empty or only whitespace after trimming adds nothing; onClick has already
        // restored the layout by then.
        String text = contentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Uses text size 120 and a copy of the current pen colour; selectColor also applied that
        // colour to the text field, so the item matches what was typed.
        DoodleText item = new DoodleText(doodle, text, 120, doodle.getColor().copy(),
                doodleView.getCenterWidth() / 2, doodleView.getCenterHeight() / 2);
        doodle.addItem(item);
        itemController.setSelectedItem(item);
    }

    @Override
    public void onClick(View v) {
        // Every palette swatch id is sent to selectColor.
        if (v.getId() == R.id.iv_mosaic
                || v.getId() == R.id.iv_mosaic1
                || v.getId() == R.id.iv_black
                || v.getId() == R.id.iv_white
                || v.getId() == R.id.iv_red
                || v.getId() == R.id.iv_yellow
                || v.getId() == R.id.iv_green
                || v.getId() == R.id.iv_green
                || v.getId() == R.id.iv_blue
                || v.getId() == R.id.iv_purple) {
            selectColor(v.getId());
        } else if (v.getId() == R.id.iv_undo) {
            doodle.undo();
        } else if (v.getId() == R.id.iv_pen
                || v.getId() == R.id.iv_smile
                || v.getId() == R.id.iv_word
                || v.getId() == R.id.iv_crop) {
            selectTool(v.getId());
        } else if (v.getId() == R.id.tv_cancel
                || v.getId() == R.id.tv_title_complete) {
            // Cancel and title-done both close the keyboard and restore the bars the text tool
            // hid; only done turns the typed text into an item, and neither changes the pen away
            // from TEXT.
            hideSoftInput();
            findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
            contentEditText.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
            titleCompleteView.setVisibility(View.GONE);
            findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
            mosaicView.setVisibility(View.VISIBLE);
            mosaicDarkView.setVisibility(View.VISIBLE);
            undoButton.setVisibility(View.VISIBLE);
            if (v.getId() == R.id.tv_title_complete) {
                addTextItem();
            }
        } else if (v.getId() == R.id.tv_complete) {
            // The bottom done button saves; with cropPending false, onSaved returns the PNG path
            // and finishes the activity.
            doodle.save();
        }
    }
}
