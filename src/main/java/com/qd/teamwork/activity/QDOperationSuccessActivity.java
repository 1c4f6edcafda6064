/*
 * Confirms a finished add-contact or group-join request. The mode intent extra picks the texts: 0,
 * which is also the default when the extra is absent, means a contact was added, and any other
 * value means a group application was sent. The back control is hidden, so the right title button,
 * labelled close, is the way out through finish().
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qd.teamwork.R;

public class QDOperationSuccessActivity extends QDBaseActivity {

    public TextView infoText;
    public int mode;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_success);
        initTitleView();
        tvTitleBack.setVisibility(View.INVISIBLE);
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setText(R.string.str_close);
        mode=getIntent().getIntExtra("mode",0);
        infoText=findViewById(R.id.tv_info);
        if(mode==0){
            tvTitleName.setText(R.string.add_contact_title);
            infoText.setText(R.string.add_contact_success);
        }else{
            tvTitleName.setText(R.string.group_apply);
            infoText.setText(R.string.apply_group_success);
        }
        tvTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
