/*
 * Searches the collected messages passed in by the launching intent, in memory, and shows the
 * matches in the collection list. It reuses QDCollectionActivity: skipCreate and mode are set
 * before the parent's onCreate runs, then the search layout replaces the content and refresh and
 * load-more are switched off. Each text change re-filters the whole message list against the
 * message text, the attached file name and the sender name. An empty field clears the list.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.eldanix.base.bean.QDCollectMessage;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDCollectionAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.FileUtils;

/**
 * 查询收藏内容的界面
 */
public class QDSearchCollectionActivity extends QDCollectionActivity {
    public EditText searchEdit;
    public TextView cancelView;
    public ImageView clearView;

    /**
     * Full message list from the messageList extra. Every search scans it from the start.
     */
    public List<QDCollectMessage> messages;
    public SmartRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These are assigned before super.onCreate, so they are already in place while the
        // parent's onCreate executes.
        skipCreate = true;
        mode = 3;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_remote);
        // initSearchView assigns the list and the refresh layout, so it must run before either is
        // used below.
        initSearchView();
        initEmptyView(R.mipmap.ic_empty_collection, R.string.empty_collection);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);

        // 获取全部消息
        messages = getIntent().getParcelableArrayListExtra("messageList");
        // 当前聊天窗口ID
        chatId = getIntent().getStringExtra("chatId");
        // 当前聊天窗口名称
        chatName = getIntent().getStringExtra("chatName");
        // 当前聊天窗口头像
        chatAvatar = getIntent().getStringExtra("chatAvatar");
        // 是否是群聊
        isGroup = getIntent().getBooleanExtra("isGroup", false);

        showCollectDialog();

        listView.setDividerHeight(FileUtils.dip2px(context, 10));
        listView.setEmptyView(viewEmpty);
        adapter = new QDCollectionAdapter(context);
        listView.setAdapter(adapter);

        // The popup menu is shown only when no chatId extra was supplied.
        if (TextUtils.isEmpty(chatId)) {
            showPopupMenu(listView);
        }
    }

    private void initSearchView() {
        searchEdit = findViewById(R.id.et_search);
        cancelView = findViewById(R.id.tv_cancel);
        clearView = findViewById(R.id.iv_clear);
        listView = findViewById(R.id.lv_list);
        refreshLayout = findViewById(R.id.refresh_layout);
        setListener();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void setListener() {
        // The parent's listeners are attached first, then the search field's own.
        super.setListener();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every keystroke, with no search action needed. An empty field
                // hands the adapter null to clear it.
                if (s.length() == 0) {
                    adapter.setMessages(null);
                } else {
                    searchMessages(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes every editor action, so the keyboard action key does
                // nothing extra here.
                return true;
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel behaves the same as the back key.
                onBackPressed();
            }
        });

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setText("");
            }
        });
    }

    /**
     * Each message's data is decoded and parsed as JSON. Matching is case-insensitive using
     * Locale.ROOT, so "REP" matches a file named "report.pdf" or a sender named "Rep".
     */
    public final void searchMessages(String searchContent) {
        List<QDCollectMessage> allData = new ArrayList<>();

        for (QDCollectMessage item : messages) {
            JsonObject dataWrapper = QDGson.getGson().fromJson(QDUtil.decodeString(item.getData()),
                    JsonObject.class);

            String text = "";
            // A JSON null text counts as empty. A file name is used only when the file object has
            // a name key.
            if (!dataWrapper.get("text").isJsonNull()) {
                text = dataWrapper.get("text").getAsString();
            }

            String fileName = "";
            if (dataWrapper.has("file")) {
                JsonObject fileObject = dataWrapper.getAsJsonObject("file");
                if (fileObject.has("name")) {
                    fileName = fileObject.get("name").getAsString();
                }
            }

            String senderName = item.getSenderName();

            if (text.toLowerCase(Locale.ROOT).contains(searchContent.toLowerCase(Locale.ROOT)) ||
                    fileName.toLowerCase(Locale.ROOT).contains(searchContent.toLowerCase(Locale.ROOT)) ||
                    senderName.toLowerCase(Locale.ROOT).contains(searchContent.toLowerCase(Locale.ROOT))) {
                allData.add(item);
            }
        }

        // Matches keep their original order. When nothing matches, the adapter gets an empty list
        // rather than the null used on clear.
        adapter.setMessages(allData);
    }
}
