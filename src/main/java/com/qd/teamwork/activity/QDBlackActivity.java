/*
 * Menu screen with two entries that both open QDBlackListActivity. The black entry opens it as is,
 * and the gray entry sets isGray to true.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qd.teamwork.R;

import unnamed.MultiClickListener;

public class QDBlackActivity extends QDBaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black);

        initTitleView();
        tvTitleBack.setText(R.string.contact_black);

        findViewById(R.id.tv_black).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(final View v) {
                startActivity(new Intent(context, QDBlackListActivity.class));
            }
        });

        findViewById(R.id.tv_gray).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(final View v) {
                Intent intent = new Intent(context, QDBlackListActivity.class);
                // isGray switches the list screen to gray-list titles and filtering. The black
                // entry leaves it out, and it then reads as false.
                intent.putExtra("isGray", true);
                startActivity(intent);
            }
        });
    }
}
