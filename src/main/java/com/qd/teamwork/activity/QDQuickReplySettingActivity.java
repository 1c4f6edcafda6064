/*
 * Keeps the user's quick-reply texts as one JSON array string under key "list" in the private
 * SharedPreferences file "quick_reply", and shows them in a plain list. The static getReplies and
 * saveReplies are the read and write pair. The adapter wraps the same replies list, so each add or
 * delete changes that list, writes the whole list back and then notifies the adapter.
 */
package com.qd.teamwork.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eldanix.base.http.QDGson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.qd.teamwork.R;
import com.qd.teamwork.fragment.QDAddQuickReplyDialogFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.MultiClickListener;

/**
 * Quick replies, opened from the self tab: the list of my reply texts, kept on this device (the
 * SDK has no store for them). The title's right text adds one through
 * QDAddQuickReplyDialogFragment; a long press deletes one.
 */
public class QDQuickReplySettingActivity extends QDBaseActivity {

    /**
     * Renaming this file name would leave earlier saved replies unread.
     */
    public static final String PREF_NAME = "quick_reply";

    public ListView listView;
    public List<String> replies;
    public ArrayAdapter<String> adapter;

    /**
     * Falls back to "[]" when nothing is saved, so a first run gives an empty list; elements are
     * read as strings in stored order.
     */
    public static List<String> getReplies(Context context) {
        List<String> list = new ArrayList<>();
        String json = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("list", "[]");
        for (JsonElement element : QDGson.getGson().fromJson(json, JsonArray.class)) {
            list.add(element.getAsString());
        }
        return list;
    }

    /**
     * The whole list is rewritten each time; apply updates the in-memory preferences at once and
     * writes to disk in the background.
     */
    public static void saveReplies(Context context, List<String> list) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("list", QDGson.getGson().toJson(list)).apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_reply_setting);
        initTitleView();
        tvTitleBack.setText(R.string.quick_reply_setting);
        tvTitleRight.setText(R.string.str_add);
        tvTitleRight.setVisibility(View.VISIBLE);

        listView = findViewById(R.id.list_view);
        replies = getReplies(context);
        // ArrayAdapter keeps a reference to replies, not a copy, which is why changing replies and
        // calling notifyDataSetChanged refreshes the rows.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, replies);
        listView.setAdapter(adapter);

        tvTitleRight.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                QDAddQuickReplyDialogFragment fragment = new QDAddQuickReplyDialogFragment();
                fragment.setListener(new QDAddQuickReplyDialogFragment.OnQuickReplyAddListener() {
                    @Override
                    public void onReplySaved(String newContent) {
                        // New text is appended at the end; duplicates are not checked.
                        replies.add(newContent);
                        saveReplies(context, replies);
                        adapter.notifyDataSetChanged();
                    }
                });
                fragment.show(getSupportFragmentManager(), "QDAddQuickReplyDialogFragment");
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The warn dialog is shared, so each long press resets its content, cancel button
                // and sure listener before showing it.
                getWarnDialog().setContent(R.string.is_delete_quick_reply);
                getWarnDialog().setShowCancel(true);
                getWarnDialog().setOnSureListener(new com.qd.teamwork.view.QDWarnDialog.SureListener() {
                    @Override
                    public void onSure() {
                        // Removes by the index captured at the long press, then saves and
                        // refreshes in the same order as an add.
                        replies.remove(position);
                        saveReplies(context, replies);
                        adapter.notifyDataSetChanged();
                    }
                });
                getWarnDialog().show();
                // Returning true consumes the long press so no ordinary item click follows.
                return true;
            }
        });
    }
}
