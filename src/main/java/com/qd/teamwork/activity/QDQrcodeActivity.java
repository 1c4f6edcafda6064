/*
 * Builds a JSON card for the group passed as "group" or, without it, for the logged-in user, and
 * shows it as a QR code with the name and icon above. "app" is 3 for a group and 1 for a user, and
 * "desc" holds the group description or the user's mobile number. The QR code encodes the whole
 * JSON text.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.qd.teamwork.R;

import unnamed.FileUtils;
import unnamed.ImageLoader;

/**
 * The QR card of a group (extra "group") or, without it, of the user. The code holds
 * {"app":3|1,"id","name","avatar","desc"}, which the scan screen reads back.
 */
public class QDQrcodeActivity extends QDBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        initTitleView();
        tvTitleBack.setText(R.string.qr_code);
        QDGroup group = (QDGroup) getIntent().getSerializableExtra("group");
        JsonObject json = new JsonObject();
        // The group card takes its fields from the QDGroup; the user card reads them from the
        // QDLoginInfo singleton.
        if (group != null) {
            json.addProperty("app", 3);
            json.addProperty("id", group.getId());
            json.addProperty("name", group.getName());
            json.addProperty("avatar", group.getIcon());
            json.addProperty("desc", group.getDescription());
        } else {
            QDLoginInfo info = QDLoginInfo.getInstance();
            json.addProperty("app", 1);
            json.addProperty("id", info.getUserId());
            json.addProperty("name", info.getUserName());
            json.addProperty("avatar", info.getUserIcon());
            json.addProperty("desc", info.getMobile());
        }
        ImageView icon = findViewById(R.id.iv_icon);
        ((TextView) findViewById(R.id.tv_name)).setText(json.get("name").getAsString());
        // A group icon is loaded as a plain image, while the user goes through loadAvatar with id
        // and name as well as the icon URL.
        if (group != null) {
            ImageLoader.getInstance().loadImage(context, group.getIcon(), icon);
        } else {
            ImageLoader.getInstance().loadAvatar(context, json.get("id").getAsString(), json.get("name").getAsString(), json.get("avatar").getAsString(), icon);
        }
        // 240 dp is converted to pixels and used for both sides, so the bitmap is square.
        int size = FileUtils.dip2px(context, 240);
        try {
            ((ImageView) findViewById(R.id.iv_qrcode)).setImageBitmap(
                    new BarcodeEncoder().encodeBitmap(json.toString(), BarcodeFormat.QR_CODE, size, size));
        } catch (WriterException e) {
            // If encoding fails, only the message is shown and the QR view stays empty.
            QDUtil.showToast(context, e.getMessage());
        }
    }
}
