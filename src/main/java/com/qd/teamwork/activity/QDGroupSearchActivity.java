/*
 * Searches the messages of one chat, either a group or a one-to-one chat as chosen by the isGroup
 * extra. Each text change reruns the search, shows the result list and hides the shortcut buttons;
 * empty text clears the results and brings the shortcuts back. The shortcuts open
 * QDGroupSearchResultActivity with a mode and the same chat. Tapping a result opens the matching
 * chat screen and passes the message time along.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDSearchAllAdapter;
import com.qd.teamwork.entity.QDSearchEntity;

import unnamed.MultiItemClickListener;
import unnamed.SearchUtils;

public class QDGroupSearchActivity extends QDBaseActivity implements View.OnClickListener {
    public EditText searchInput;
    public TextView cancelView, selfSearchView, picSearchView, fileSearchView;
    public ImageView clearView;
    public ListView resultList;
    public Group groupView;
    public QDSearchAllAdapter adapter;
    public String chatId;
    /**
     * When false, the chat is one-to-one, chatId is treated as an account, and the mentions-of-me
     * shortcut stays hidden.
     */
    public boolean isGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_search);
        // Must be read before initView, which hides selfSearchView based on it.
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        initView();
        chatId = getIntent().getStringExtra("chatId");
        adapter = new QDSearchAllAdapter(context);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                QDSearchEntity entity = adapter.getItem(position);
                Intent intent;
                if (isGroup) {
                    intent = new Intent(context, QDGroupChatActivity.class);
                } else {
                    intent = new Intent(context, QDPersonChatActivity.class);
                }
                // The chat to open is taken from the result entity itself, not from this screen's
                // chatId.
                intent.putExtra("chatId", entity.getId());
                intent.putExtra("chatName", entity.getName());
                intent.putExtra("chatAvatar", entity.getIcon());
                intent.putExtra("messageTime", entity.getTime());
                startActivity(intent);
            }
        });
    }

    public final void initView() {
        searchInput = findViewById(R.id.et_search);
        cancelView = findViewById(R.id.tv_cancel);
        clearView = findViewById(R.id.iv_clear);
        resultList = findViewById(R.id.lv_list);
        selfSearchView = findViewById(R.id.tv_search_self);
        picSearchView = findViewById(R.id.tv_search_pic);
        fileSearchView = findViewById(R.id.tv_search_file);
        groupView = findViewById(R.id.group);
        if (!isGroup) {
            selfSearchView.setVisibility(View.GONE);
        }
        selfSearchView.setOnClickListener(this);
        picSearchView.setOnClickListener(this);
        fileSearchView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text resets the screen: the adapter is cleared only if it holds rows, the
                // results are hidden, and the shortcuts are shown again.
                if (s.length() == 0) {
                    if (adapter.getCount() != 0) {
                        adapter.clearEntities();
                    }
                    resultList.setVisibility(View.GONE);
                    groupView.setVisibility(View.VISIBLE);
                    // Only group chats bring back the self-search shortcut, since one-to-one chats
                    // never show it.
                    if (isGroup)
                        selfSearchView.setVisibility(View.VISIBLE);
                } else {
                    resultList.setVisibility(View.VISIBLE);
                    groupView.setVisibility(View.GONE);
                    if (isGroup)
                        selfSearchView.setVisibility(View.GONE);
                    // The keyword is handed to the adapter before the new results replace the old
                    // ones.
                    adapter.setKeyword(s.toString());
                    // Group chats search by group id; otherwise chatId is searched as an account.
                    if (isGroup) {
                        adapter.replaceEntities(SearchUtils.searchGroupMessage(chatId, s.toString()));
                    } else {
                        adapter.replaceEntities(SearchUtils.searchMessageByAccount(chatId, s.toString()));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                onBackPressed();
                break;
            case R.id.iv_clear:
                // Setting empty text fires onTextChanged with length 0, which resets the list and
                // shortcuts.
                searchInput.setText("");
                break;
            case R.id.tv_search_self:
            case R.id.tv_search_pic:
            case R.id.tv_search_file:
                // All three shortcuts build the same intent and differ only in mode.
                Intent intent = new Intent(context, QDGroupSearchResultActivity.class);
                intent.putExtra("chatId", chatId);
                // isGroup is forwarded so the result screen chooses between group and account
                // queries.
                intent.putExtra("isGroup", isGroup);
                // mode: 0 = mentions of me, 1 = pictures, 2 = files
                if (v.getId() == R.id.tv_search_self) {
                    intent.putExtra("mode", 0);
                } else if (v.getId() == R.id.tv_search_pic) {
                    intent.putExtra("mode", 1);
                } else {
                    intent.putExtra("mode", 2);
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }


}
