/*
 * Shows the feedback hotline and dials it when tapped. The number comes from the logged-in client
 * config, whose client_ext member is itself a JSON string, so it is parsed a second time.
 * feedback_phone is then read into both the hotline text and feedbackPhone.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.qd.teamwork.R;

import com.google.gson.JsonObject;

public class QDFeedbackActivity extends QDBaseActivity {

    public TextView hotlineView;
    public String feedbackPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initTitleView();
        tvTitleBack.setText(R.string.about_feedback);
        hotlineView = findViewById(R.id.tv_hotline);
        String clientConfig = QDLoginInfo.getInstance().getConfig();
        JsonObject object = QDGson.getGson().fromJson(clientConfig, JsonObject.class);
        // If either client_ext or feedback_phone is absent, the hotline text keeps its layout
        // value and feedbackPhone stays null.
        if (object.has("client_ext")) {
            String clientExt = object.get("client_ext").getAsString();
            JsonObject clientExtObj = QDGson.getGson().fromJson(clientExt, JsonObject.class);
            if (clientExtObj.has("feedback_phone")) {
                feedbackPhone = clientExtObj.get("feedback_phone").getAsString();
                hotlineView.setText(feedbackPhone);
            }
        }
        findViewById(R.id.tv_hotline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + feedbackPhone);
                intent.setData(data);
                startActivity(intent);
            }
        });
    }
}
