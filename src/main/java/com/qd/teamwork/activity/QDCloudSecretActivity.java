/*
 * Lets the user choose a secrecy level for a file chosen for cloud upload, then hands the choice
 * back to the calling screen. onCreate reads the "filePath" extra and shows the file's icon and
 * name. It also builds levelOptions from the cloud_secret string array, based on the logged-in
 * user's level. The popup from showPopupWindow writes the chosen label into secretView. The upload
 * button reads that label, turns it back into a number and finishes with RESULT_OK. secretView's
 * text is the only state the popup and the upload handler share.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldanix.base.model.QDLoginInfo;
import com.qd.teamwork.R;

import java.io.File;

import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.MultiClickListener;

public class QDCloudSecretActivity extends QDBaseActivity {
    public LinearLayout secretLayout;
    public ImageView iconView;
    public TextView nameView;
    public TextView secretView;
    public Button uploadButton;

    /**
     * levelOptions holds the labels offered in the popup, always a tail of secretLevels.
     * secretLevels holds the whole resource array, whose first four entries are read by index
     * below.
     */
    public String[] levelOptions;
    public String[] secretLevels;

    public String filePath;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_secret);

        initTitleView();
        initViews();

        tvTitleBack.setText(R.string.cloud_upload_secret_file);

        // The caller must supply "filePath", because new File(null) throws a NullPointerException.
        filePath = getIntent().getStringExtra("filePath");
        File file = new File(filePath);

        ImageLoader.getInstance().displayImage(context, FileUtils.getFileIconRes(context, file.getName()), iconView);
        nameView.setText(file.getName());

        // Example: a level of 2 offers indices 1 to 3 and preselects index 1. Any value other than
        // 3 or 2, including 0 or a negative number, takes the last branch and offers only indices
        // 2 and 3.
        int level = QDLoginInfo.getInstance().getMmLevel();
        secretLevels = getResources().getStringArray(R.array.cloud_secret);

        // Users may only pick levels up to their own clearance
        if (level == 3) {
            levelOptions = new String[] {
                    secretLevels[0], secretLevels[1], secretLevels[2], secretLevels[3]
            };
            secretView.setText(secretLevels[0]);
        } else if (level == 2) {
            levelOptions = new String[] {
                    secretLevels[1], secretLevels[2], secretLevels[3]
            };
            secretView.setText(secretLevels[1]);
        } else {
            levelOptions = new String[] {
                    secretLevels[2], secretLevels[3]
            };
            secretView.setText(secretLevels[2]);
        }

        secretLayout.setOnClickListener(new MultiClickListener() {
            @Override public void onMultiClick(View v) {
                showPopupWindow();
            }
        });

        uploadButton.setOnClickListener(new MultiClickListener() {
            @Override public void onMultiClick(View v) {
                // The shown label is matched back to a number case-insensitively: index 0 gives 3,
                // index 1 gives 2 and index 2 gives 1. Index 3, or any text that matches none of
                // these, leaves 0.
                String result = secretView.getText().toString();
                int level = 0;

                if (result.equalsIgnoreCase(secretLevels[0])) {
                    level = 3;
                } else if (result.equalsIgnoreCase(secretLevels[1])) {
                    level = 2;
                } else if (result.equalsIgnoreCase(secretLevels[2])) {
                    level = 1;
                }

                Intent intent = new Intent();
                intent.putExtra("level", level);
                intent.putExtra("filePath", filePath);

                // The caller receives the numeric level and the same filePath it passed in, so it
                // can start the upload with both.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout. onCreate
     * calls it right after initTitleView.
     */
    public final void initViews() {
        iconView = findViewById(R.id.iv_icon);
        nameView = findViewById(R.id.tv_name);
        secretView = findViewById(R.id.tv_secret);
        uploadButton = findViewById(R.id.btn_upload);
        secretLayout = findViewById(R.id.layout_secret);
    }

    /**
     * Builds a new PopupWindow on every tap, 280dp wide, with one row per entry in levelOptions.
     */
    public final void showPopupWindow() {
        final PopupWindow popup = new PopupWindow(context);
        popup.setWidth(FileUtils.dp2px(context, 280));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout container = new LinearLayout(context);
        container.setBackgroundResource(R.drawable.bg_space_input);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        container.setLayoutParams(params);

        // Rows follow the order of levelOptions. Tapping a row closes the popup and puts its label
        // in secretView, where the upload handler reads it.
        for (final String levelName : levelOptions) {
            TextView nameView = new TextView(context);
            nameView.setTextColor(context.getColor(R.color.colorTextNormal));
            nameView.setTextSize(14);
            nameView.setText(levelName);
            container.addView(nameView);

            nameView.setPadding(FileUtils.dp2px(context, 5),
                    FileUtils.dp2px(context, 10),
                    FileUtils.dp2px(context, 5),
                    FileUtils.dp2px(context, 10));
            nameView.setOnClickListener(new MultiClickListener() {
                @Override public void onMultiClick(View v) {
                    popup.dismiss();
                    secretView.setText(levelName);
                }
            });
        }

        // The transparent background, together with focusable and outside-touchable, lets a touch
        // outside the popup close it without changing the selection.
        popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popup.setFocusable(true);

        popup.setContentView(container);
        popup.setOutsideTouchable(true);
        // Opens just below the secret-level row that was tapped.
        popup.showAsDropDown(secretLayout);
    }
}
