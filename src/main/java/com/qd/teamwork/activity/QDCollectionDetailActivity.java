/*
 * Shows one saved favorite in detail. onCreate reads the QDCollectMessage passed in the launching
 * Intent, decodes its data field into a JSON object, and then makes one of three views visible
 * according to the message type: emoji-rendered text, an image that opens the full-screen
 * previewer when tapped, or an audio row that plays a locally stored file. For any other type,
 * none of these views is made visible here.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.eldanix.base.bean.QDCollectMessage;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.utils.QDRecorderUtil;

import java.io.File;
import java.util.ArrayList;

import unnamed.DateUtils;
import unnamed.EmojiTextFormatter;
import unnamed.FilePaths;
import unnamed.FileUtils;
import unnamed.MultiClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.eldanix.base.config.QDAceConfig;
import com.google.gson.JsonObject;

/**
 * @ Description：个人收藏详情
 */

public class QDCollectionDetailActivity extends QDBaseActivity {

    public TextView tvContent, tvTime;
    public ImageView ivImg, ivVoice;
    public Group group;
    public QDCollectMessage message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_detail);
        initTitleView();
        tvContent = findViewById(R.id.tv_content);
        ivImg = findViewById(R.id.iv_img);
        tvTime = findViewById(R.id.tv_time);
        ivVoice = findViewById(R.id.iv_voice);
        group = findViewById(R.id.group);
        tvTitleName.setText(R.string.acc_detail);
        tvTitleStatus.setVisibility(View.VISIBLE);

        // The caller must put the favorite under the "message" key; every later line dereferences
        // it.
        message = getIntent().getParcelableExtra("message");
        // The header shows the sender and the day the favorite was created. The stored date is
        // multiplied by 1000 before formatting, so a stored value of 90 is formatted as 90000.
        tvTitleStatus.setText(getString(R.string.collection_from, message.getSenderName(), DateUtils.format(message.getCreateDate() * 1000L, "yyyy/MM/dd")));
        // The stored data is encoded, so it is decoded first and then parsed; each branch below
        // reads its own fields from the same JSON object.
        String data = QDUtil.decodeString(message.getData());
        JsonObject jsonObject = QDGson.getGson().fromJson(data, JsonObject.class);
        // The type is compared case-insensitively, so "Text" and "TEXT" also take this branch.
        if (message.getType().equalsIgnoreCase("text")) {//收藏消息为文本时
            tvContent.setVisibility(View.VISIBLE);
            CharSequence text = EmojiTextFormatter.getInstance().parseEmoji(jsonObject.get("text").getAsString());
            tvContent.setText(text);
        } else if (message.getType().equalsIgnoreCase("image")) {//收藏消息为图片时
            ivImg.setVisibility(View.VISIBLE);
            // "file" 可能是 JSON 字符串，需要再解析一次
            JsonObject file = jsonObject.get("file").isJsonPrimitive() ? QDGson.getGson().fromJson(jsonObject.get("file").getAsString(), JsonObject.class) :
                    jsonObject.getAsJsonObject("file");
            // If the file entry has no "url", the URL stays empty. The load below then falls back
            // to the error colour, and the previewer receives an empty entry.
            String url = "";
            if (file.has("url")) {
                url = FileUtils.getBaseUrl() + file.get("url").getAsString();
            }
            // When mobile file download is banned, a placeholder is shown instead of fetching the
            // image. The tap handler still opens the previewer with the URL.
            if (FileUtils.isPermissionDenied(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)) {
                Glide.with(context).asDrawable()
                        .load(R.drawable.ic_no_permission)
                        .into(ivImg);
            } else {
                Glide.with(context).asDrawable()
                        .load(FileUtils.toGlideUrl(url))
                        .error(R.color.colorLine)
                        .into(ivImg);
            }
            // This copy is effectively final, so the anonymous click listener below can capture
            // it.
            String finalUrl = url;
            ivImg.setOnClickListener(new MultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    // The previewer expects a list, so the single URL is wrapped in a one-element
                    // list; no "position" extra is sent.
                    ArrayList<String> strings = new ArrayList<>(1);
                    Intent intent = new Intent(context, QDPreviewImgActivity.class);
                    strings.add(finalUrl);
                    intent.putStringArrayListExtra("imgList", strings);
                    startActivity(intent);
                }
            });
        } else if (message.getType().equalsIgnoreCase("audio")) {//收藏消息为语音时.
            group.setVisibility(View.VISIBLE);
            // Unlike the image branch, audio expects "file" to already be a JSON object rather
            // than a string.
            JsonObject file = jsonObject.getAsJsonObject("file");
            tvTime.setText(FileUtils.formatDuration(file.get("duration").getAsLong()));
            findViewById(R.id.iv_back).setOnClickListener(new MultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    // The playable file is looked up by name in the local audio directory. The
                    // "file" on this line is still the captured JsonObject, because the File local
                    // declared on the next line is only in scope from its declaration on.
                    String path = FilePaths.audioPath + file.get("name").getAsString();
                    File file = new File(path);
                    // Playback only starts if the audio was already saved locally; otherwise the
                    // tap does nothing.
                    if (file.exists()) {
                        // The play control is disabled for the length of playback, so a second tap
                        // cannot start overlapping audio.
                        findViewById(R.id.iv_back).setEnabled(false);
                        ivVoice.setImageResource(R.drawable.im_chat_record_play_anim_left);
                        AnimationDrawable animationDrawable = (AnimationDrawable) ivVoice.getDrawable();
                        animationDrawable.start();
                        // The completion callback undoes the three steps above: it re-enables the
                        // control, stops the animation and restores the static voice icon.
                        QDRecorderUtil.playAudio(context, file.getPath(), new QDRecorderUtil.CompleteCallback() {
                            @Override
                            public void onComplete() {
                                findViewById(R.id.iv_back).setEnabled(true);
                                animationDrawable.stop();
                                ivVoice.setImageResource(R.mipmap.im_chat_to_voice_playing_f3_left);
                            }
                        });
                    }
                }
            });
        }

    }
}
