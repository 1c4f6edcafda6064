/*
 * Collects the file messages, either all of them or only those of one chat when "chatId" is given,
 * and builds two row lists: documents and other media. Each message's fileInfo JSON is decoded
 * into a file body, then copied into a row together with the message's local paths. Each list
 * mixes date header rows (type 0) with item rows. The lists are complete before the two fragments
 * receive them, and the pager and tab strip then show them as two tabs.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.http.QDGson;
import com.google.android.material.tabs.TabLayout;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDSelfFile;
import com.qd.teamwork.fragment.QDSelfFileFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.CloudSharePagerAdapter;
import unnamed.DateUtils;

/**
 * Files and media of my chats (all chats, or the one of "chatId"): a list of documents and a grid
 * of images and videos, each grouped by day.
 */
public class QDSelfFileActivity extends QDBaseActivity {

    public static final String[] IMAGE_EXTENSIONS = new String[]{".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    /**
     * Both lists hold header rows and item rows in the order the DAO returned the messages; each
     * fragment gets one list as it is.
     */
    public List<QDSelfFile> files = new ArrayList<>();
    public List<QDSelfFile> media = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        initTitleView();
        findViewById(R.id.view_search).setVisibility(View.GONE);
        tvTitleBack.setText(R.string.chat_file);
        String chatId = getIntent().getStringExtra("chatId");
        // A null or empty chatId reads every file message; any other value filters by that id.
        List<QDMessage> messages = TextUtils.isEmpty(chatId) ? QDMessageDao.getInstance().getFileMessageList()
                : QDMessageDao.getInstance().getFileMessageListWithUserId(chatId);
        for (QDMessage message : messages) {
            QDFileBody body = QDGson.getGson().fromJson(message.fileInfo, QDFileBody.class);
            // When fileInfo decodes to null the message is skipped entirely, so it adds neither a
            // header nor an item.
            if (body == null) continue;
            boolean isFile = "file".equals(message.type);
            List<QDSelfFile> target = isFile ? files : media;
            // createTime is divided by 1000 with integer division before formatting, which drops
            // its last three digits.
            String day = DateUtils.formatDate(message.createTime / 1000, "yyyy-MM-dd");
            // A header is compared only with the last row, so days A, B, A in that order produce
            // three headers, two of them for A.
            if (target.isEmpty() || !day.equals(target.get(target.size() - 1).getDate())) {
                QDSelfFile title = new QDSelfFile();
                title.setType(0);
                title.setId("");
                title.setName(day);
                title.setDate(day);
                target.add(title);
            }
            QDSelfFile file = new QDSelfFile();
            // The type picks the row kind: "file" gives 100, "image" gives 101, and any other type
            // gives 102 in the media list.
            file.setType(isFile ? 100 : "image".equals(message.type) ? 101 : 102);
            file.setId(body.getId());
            file.setMsgId(message.msgId);
            file.setName(body.getName());
            file.setSize(body.getSize());
            file.setFileRemoteUrl(body.getUrl());
            file.setThumbRemoteUrl(body.getThumbUrl());
            file.setDuration(body.getDuration());
            file.setFilePath(message.filePath);
            file.setThumbPath(message.thumbPath);
            file.setDate(day);
            target.add(file);
        }
        // The fragment index (0 documents, 1 media) must match the list given to it and the order
        // of the self_file_tabs titles.
        QDSelfFileFragment fileFragment = QDSelfFileFragment.newInstance(0);
        fileFragment.setFiles(files);
        QDSelfFileFragment mediaFragment = QDSelfFileFragment.newInstance(1);
        mediaFragment.setFiles(media);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(fileFragment);
        fragments.add(mediaFragment);
        ViewPager viewPager = findViewById(R.id.vp_group_pager);
        viewPager.setAdapter(new CloudSharePagerAdapter(getSupportFragmentManager(), fragments, getResources().getStringArray(R.array.self_file_tabs)));
        ((TabLayout) findViewById(R.id.tl_group_layout)).setupWithViewPager(viewPager);
    }
}
