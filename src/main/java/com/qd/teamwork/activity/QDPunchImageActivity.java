/*
 * Shows the image whose path arrives in the filePath extra, with a delete button that first asks
 * for confirmation. Confirming returns RESULT_OK with isDel set to true and closes the screen.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.qd.teamwork.R;
import com.qd.teamwork.view.QDWarnDialog;

import unnamed.ImageLoader;
import unnamed.MultiClickListener;

public class QDPunchImageActivity extends QDBaseActivity implements QDWarnDialog.SureListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch_image);
        initTitleView();
        tvTitleBack.setText(R.string.check_in);

        String filePath = getIntent().getStringExtra("filePath");
        ImageView ivImage = findViewById(R.id.iv_img);
        ImageLoader.getInstance().loadImage(context, filePath, ivImage);

        // The warn dialog is set up once, with a cancel option and this activity as its confirm
        // listener.
        getWarnDialog().setContent(R.string.is_del);
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setOnSureListener(this);
        findViewById(R.id.iv_del).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                getWarnDialog().showDialog();
            }
        });
    }

    @Override
    public void onSure() {
        Intent data = new Intent();
        data.putExtra("isDel", true);
        setResult(RESULT_OK, data);
        // Only a confirmed delete sets a result; leaving any other way returns the default
        // canceled result.
        finish();
    }
}
