/*
 * Builds the about screen and routes its four entries. onCreate shows the app version and an
 * authorized unit name read from the login config JSON. It reveals the feedback entry only when
 * that config carries a non-empty feedback phone. onClick opens QDWebActivity on a bundled HTML
 * asset chosen by the default locale for the agreement, policy and anti-spoofing entries, or opens
 * QDFeedbackActivity for the feedback entry.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.qd.teamwork.R;

import java.util.Locale;

import unnamed.FileUtils;
import com.google.gson.JsonObject;

public class QDAboutActivity extends QDBaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initTitleView();
        tvTitleBack.setText(R.string.str_about);

        TextView version = findViewById(R.id.tv_version);
        version.setText("v" + FileUtils.getVersionName(context));

        TextView authorizedUnit = findViewById(R.id.tv_authorized);
        String config = QDLoginInfo.getInstance().getConfig();
        // The login config is stored as a JSON string and parsed once here; scname and client_ext
        // are optional keys read from the parsed object.
        JsonObject configObject = QDGson.getGson().fromJson(config, JsonObject.class);
        // The unit name fills the authorized_unit format string with encoded spaces restored, so
        // "Team%20A" shows as "Team A". When scname is absent, the same format is filled with the
        // unauthorized label instead.
        if (configObject.has("scname")) {
            authorizedUnit.setText(String.format(getResources().getString(
                R.string.authorized_unit), configObject.get("scname").getAsString().replace("%20", " ")));
        } else {
            authorizedUnit.setText(String.format(getResources().getString(
                R.string.authorized_unit), getResources().getString(
                R.string.str_unauthorized)));
        }
        if (configObject.has("client_ext")) {
            // client_ext holds a second JSON document encoded as a string, so it is parsed again
            // before feedback_phone can be read.
            String clientExt = configObject.get("client_ext").getAsString();
            JsonObject clientExtObject = QDGson.getGson().fromJson(clientExt, JsonObject.class);
            if (clientExtObject.has("feedback_phone")) {
                String phone = clientExtObject.get("feedback_phone").getAsString();
                // The divider and the feedback entry keep their layout visibility unless the phone
                // is non-empty; the phone value itself is not displayed here.
                if (!TextUtils.isEmpty(phone)) {
                    findViewById(R.id.iv_line1).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_title3).setVisibility(View.VISIBLE);
                }
            }
        }
        // All four entries get this listener, including the feedback entry when it stays hidden.
        findViewById(R.id.tv_title1).setOnClickListener(this);
        findViewById(R.id.tv_title2).setOnClickListener(this);
        findViewById(R.id.tv_title3).setOnClickListener(this);
        findViewById(R.id.tv_title4).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The default locale picks the asset each web entry opens. zh-TW, zh-HK or a matching
        // display country name select the _zh-TW page, and en, th and vi select their own suffixed
        // page. Every other language, including zh-CN, keeps the unsuffixed page that was set
        // first.
        Locale l = Locale.getDefault();
        String language = l.getLanguage().toLowerCase();
        String country = l.getCountry().toLowerCase();
        String displayCountry = l.getDisplayCountry();
        switch (v.getId()) {
            case R.id.tv_title1:
                Intent intent1 = new Intent(context, QDWebActivity.class);
                // The unsuffixed asset is written first as the fallback and overwritten below only
                // when the locale matches; for example a French locale opens agreement.html.
                intent1.putExtra("webUrl", "file:///android_asset/agreement.html");
                if (language.equalsIgnoreCase("zh")) {
                    if (displayCountry.equalsIgnoreCase("中國") || country.equalsIgnoreCase("tw") || country.equalsIgnoreCase("hk")) {
                        intent1.putExtra("webUrl", "file:///android_asset/agreement_zh-TW.html");
                    }
                } else if (language.equalsIgnoreCase("en")) {
                    intent1.putExtra("webUrl", "file:///android_asset/agreement_en.html");
                } else if (language.equalsIgnoreCase("th")) {
                    intent1.putExtra("webUrl", "file:///android_asset/agreement_th.html");
                } else if (language.equalsIgnoreCase("vi")) {
                    intent1.putExtra("webUrl", "file:///android_asset/agreement_vi.html");
                }
                startActivity(intent1);
                break;
            case R.id.tv_title2:
                Intent intent2 = new Intent(context, QDWebActivity.class);
                intent2.putExtra("webUrl", "file:///android_asset/policy.html");
                if (language.equalsIgnoreCase("zh")) {
                    if (displayCountry.equalsIgnoreCase("中國") || country.equalsIgnoreCase("tw") || country.equalsIgnoreCase("hk")) {
                        intent2.putExtra("webUrl", "file:///android_asset/policy_zh-TW.html");
                    }
                } else if (language.equalsIgnoreCase("en")) {
                    intent2.putExtra("webUrl", "file:///android_asset/policy_en.html");
                } else if (language.equalsIgnoreCase("th")) {
                    intent2.putExtra("webUrl", "file:///android_asset/policy_th.html");
                } else if (language.equalsIgnoreCase("vi")) {
                    intent2.putExtra("webUrl", "file:///android_asset/policy_vi.html");
                }
                startActivity(intent2);
                break;
            case R.id.tv_title3:
                // Feedback opens a native screen rather than a web page, so it needs no locale
                // choice.
                startActivity(new Intent(context, QDFeedbackActivity.class));
                break;
            case R.id.tv_title4:
                Intent intent4 = new Intent(context, QDWebActivity.class);
                intent4.putExtra("webUrl", "file:///android_asset/anti_spoofing.html");
                if (language.equalsIgnoreCase("zh")) {
                    if (displayCountry.equalsIgnoreCase("中國") || country.equalsIgnoreCase("tw") || country.equalsIgnoreCase("hk")) {
                        intent4.putExtra("webUrl", "file:///android_asset/anti_spoofing_zh-TW.html");
                    }
                } else if (language.equalsIgnoreCase("en")) {
                    intent4.putExtra("webUrl", "file:///android_asset/anti_spoofing_en.html");
                } else if (language.equalsIgnoreCase("th")) {
                    intent4.putExtra("webUrl", "file:///android_asset/anti_spoofing_th.html");
                } else if (language.equalsIgnoreCase("vi")) {
                    intent4.putExtra("webUrl", "file:///android_asset/anti_spoofing_vi.html");
                }
                startActivity(intent4);
                break;
            default:
                break;
        }
    }
}
