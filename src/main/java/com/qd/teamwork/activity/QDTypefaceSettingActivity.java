/*
 * Offers three entries that each open QDTypefaceDetailActivity and differ only in the integer
 * "mode" extra they send, so the detail screen decides what to edit from that value.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qd.teamwork.R;

import unnamed.MultiClickListener;

/**
 * 字体设置界面
 */
public class QDTypefaceSettingActivity extends QDBaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null and fail on setOnClickListener.
        setContentView(R.layout.activity_typeface_setting);
        initTitleView();
        tvTitleBack.setText(R.string.typeface_setting);

        // 跳转到字体设置界面
        findViewById(R.id.tv_typeface).setOnClickListener(new MultiClickListener()
        {
            @Override
            public void onMultiClick(View v)
            {
                // No mode extra is put here, so the detail screen gets whatever default it uses
                // when the extra is absent.
                Intent intent = new Intent(context, QDTypefaceDetailActivity.class);
                startActivity(intent);
            }
        });

        // 跳转到字体颜色设置界面
        findViewById(R.id.tv_typeface_color).setOnClickListener(new MultiClickListener()
        {
            @Override
            public void onMultiClick(View v)
            {
                Intent intent = new Intent(context, QDTypefaceDetailActivity.class);
                // Mode 1 here versus mode 2 below is the only thing separating the color entry
                // from the size entry.
                intent.putExtra("mode", 1);
                startActivity(intent);
            }
        });

        // 跳转到字体大小设置界面
        findViewById(R.id.tv_typeface_size).setOnClickListener(new MultiClickListener()
        {
            @Override
            public void onMultiClick(View v)
            {
                Intent intent = new Intent(context, QDTypefaceDetailActivity.class);
                intent.putExtra("mode", 2);
                startActivity(intent);
            }
        });
    }
}
