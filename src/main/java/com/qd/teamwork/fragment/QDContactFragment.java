/*
 * Contact tab of the main screen. refreshContacts rebuilds the list with
 * ContactUtils.buildContactList and updates the unread-application badge on the hosting
 * QDMainActivity, on every onResume and each time the contact callback calls onRefresh. Rows are
 * dispatched on tap by their type, and a side letter bar jumps to the first type-4 row named after
 * the chosen letter while a small dialog shows that letter. The fragment registers with the
 * contact and user-info callback managers in onActivityCreated and removes itself in onDestroy, so
 * it receives callbacks only between those two calls.
 */
package com.qd.teamwork.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldanix.base.bean.QDUser;
import com.eldanix.base.callback.QDContactCallBack;
import com.eldanix.base.callback.QDContactCallBackManager;
import com.eldanix.base.callback.QDUserInfoCallBack;
import com.eldanix.base.callback.QDUserInfoCallBackManager;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.database.QDApplyDao;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDApplicationActivity;
import com.qd.teamwork.activity.QDContactActivity;
import com.qd.teamwork.activity.QDGroupActivity;
import com.qd.teamwork.activity.QDServiceAccountActivity;
import com.qd.teamwork.activity.QDLabelListActivity;
import com.qd.teamwork.activity.QDMainActivity;
import com.qd.teamwork.activity.QDSearchAllActivity;
import com.qd.teamwork.activity.QDUserDetailActivity;
import com.qd.teamwork.adapter.QDContactAdapter;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.view.QDSideBar;

import java.util.List;

import unnamed.FileUtils;
import unnamed.ContactUtils;
import unnamed.MultiItemClickListener;

/**
 * 简述：通讯录
 */

public class QDContactFragment extends QDBaseFragment implements View.OnClickListener, QDContactCallBack, QDUserInfoCallBack {

    private ListView listView;

    private QDSideBar sideBar;

    private QDContactAdapter adapter;
    /**
     * Dialog reused for the side-bar letter popup; it is created once in initLetterPopup.
     */
    private Dialog letterDialog;
    private TextView letterTextView;
    /**
     * Last letter shown in the popup; selecting the same letter again skips re-showing it.
     */
    private String selectedLetter;

    public QDContactFragment() {

    }

    public static QDContactFragment newInstance() {
        return new QDContactFragment();
    }

    /**
     * The cast requires the fragment to be hosted by QDMainActivity; any other host throws
     * ClassCastException here.
     */
    private void refreshContacts() {
        adapter.setContacts(ContactUtils.buildContactList(context));
        ((QDMainActivity) context).setContactPoint(QDApplyDao.getInstance().getUnreadApplyCount());
    }

    /**
     * Builds the white, centred letter view once; it becomes the dialog's content each time the
     * popup is shown.
     */
    private void initLetterPopup() {
        letterDialog = new Dialog(getContext(), R.style.DialogStyle);
        letterTextView = new TextView(getContext());
        letterTextView.setGravity(Gravity.CENTER);
        letterTextView.setTextColor(Color.WHITE);
        letterTextView.setTextSize(16);
        letterTextView.setBackground(getContext().getResources().getDrawable(R.drawable.im_text_dialog, null));
    }

    /**
     * Opens the contact screen with id, name and type; only type 2 contacts also carry their path.
     */
    private void startContactActivity(QDContact contact) {
        Intent intent = new Intent(context, QDContactActivity.class);
        intent.putExtra("contactId", contact.getId());
        intent.putExtra("contactName", contact.getName());
        intent.putExtra("contactType", contact.getType());

        if (contact.getType() == 2) {
            intent.putExtra("contactPath", contact.getPath());
        }
        startActivity(intent);
    }

    //-------------------------------------------------- 系统方法 --------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView and titleBarView are inherited fields and must be set here, because
        // onActivityCreated passes contentView to initTitleBar.
        View view = inflater.inflate(R.layout.fragment_contact, container, false);

        contentView = view.findViewById(R.id.view_title);

        titleBarView = view.findViewById(R.id.view_search);

        listView = view.findViewById(R.id.lv_list);
        sideBar = view.findViewById(R.id.side_bar);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With the watermark feature enabled, the root view's background is replaced by a drawable
        // built on white.
        if (FileUtils.hasFeature(QDAceConfig.C_FLAG_OPEN_WATERMARK)) {
            view.setBackground(FileUtils.getBackgroundDrawable(getContext(), Color.WHITE));

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initTitleBar is called before any title widget is configured, and initLetterPopup before
        // the side-bar listener that shows the dialog is attached.
        initTitleBar(contentView);
        initLetterPopup();

        titleBackText.setText(R.string.main_tab_contact);
        titleBackText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        titleRightIcon.setVisibility(View.VISIBLE);
        titleRightIcon.setImageResource(R.mipmap.ic_add);

        // The inline search bar stays hidden; search is reached through the title icon, though
        // both views go to the same click handler.
        titleBarView.setVisibility(View.GONE);
        titleSearchIcon.setVisibility(View.VISIBLE);

        adapter = new QDContactAdapter(context);
        listView.setAdapter(adapter);

        titleSearchIcon.setOnClickListener(this);
        titleBarView.setOnClickListener(this);

        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                QDContact contact = adapter.getItem(position);
                // Types 0 and 2 open the contact screen, 5 and 10 open user details by id, and
                // type 6 rows are fixed entries told apart by id, compared ignoring case; other
                // types do nothing.
                switch (contact.getType()) {
                    case 0:
                    case 2:
                        startContactActivity(contact);
                        break;

                    case 5:
                    case 10:
                        Intent intent = new Intent(context, QDUserDetailActivity.class);
                        intent.putExtra("userId", contact.getId());
                        startActivity(intent);
                        break;

                    case 6:
                        if (contact.getId().equalsIgnoreCase("apply")) {
                            startActivity(new Intent(context, QDApplicationActivity.class));
                        } else if (contact.getId().equalsIgnoreCase("groups")) {
                            startActivity(new Intent(context, QDGroupActivity.class));
                        } else if (contact.getId().equalsIgnoreCase("friendLabel")) {
                            startActivity(new Intent(context, QDLabelListActivity.class));
                        } else if (contact.getId().equalsIgnoreCase("serviceLabel")) {
                            startActivity(new Intent(context, QDServiceAccountActivity.class));
                        }
                        break;
                }
            }
        });

        titleRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPopupMenu(titleRightIcon, true);
            }
        });

        sideBar.setOnSelectIndexItemListener(new QDSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(int position, final String letter, int state) {

                // State 1 closes the popup; any other state shows it only when the letter changed.
                // The list still scrolls in both cases.
                if (state == 1) {
                    letterDialog.dismiss();
                } else if (!letter.equals(selectedLetter)) {
                    selectedLetter = letter;
                    letterTextView.setText(selectedLetter.toUpperCase());

                    // The dialog is shown before its window gets the content view, and its window
                    // is then sized to 200 by 200 pixels.
                    letterDialog.show();
                    letterDialog.getWindow().setContentView(letterTextView);

                    //悬浮框大小
                    letterDialog.getWindow().setGravity(Gravity.CENTER);
                    WindowManager.LayoutParams params = letterDialog.getWindow().getAttributes();
                    params.width = 200;
                    params.height = 200;
                    letterDialog.getWindow().setAttributes(params);
                }

                // Index 0 scrolls to the top. Other indexes search linearly for the first type-4
                // row whose name equals the letter ignoring case, then scroll it to the top over
                // 200 ms. No match leaves the list where it is.
                if (position == 0) {
                    listView.smoothScrollToPosition(0);
                } else {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        QDContact contact = adapter.getItem(i);
                        if (contact.getType() == 4 && contact.getName().equalsIgnoreCase(letter)) {
                            listView.smoothScrollToPositionFromTop(i, 0, 200);
                            break;
                        }
                    }
                }

            }
        });


        QDContactCallBackManager.getInstance().addCallBack(this);
        QDUserInfoCallBackManager.getInstance().addCallBack(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and request code 101 also needs non-null data
        // before the selected contacts are turned into a group.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case 101:
                if (data != null) createGroupFromSelectedContacts(data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_search:
            case R.id.view_search:
                startActivity(new Intent(context, QDSearchAllActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the fragment, so the list and badge are rebuilt even without a
        // callback.
        refreshContacts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QDContactCallBackManager.getInstance().removeCallBack(this);
        QDUserInfoCallBackManager.getInstance().removeCallBack(this);
    }

    //-------------------------------------------------- 回调方法 --------------------------------------------------

    @Override
    public void onRefresh() {
        refreshContacts();
    }

    @Override
    public void onUserStatusChange(String userId, int status) {
        // Online status is ignored unless the show-online feature is on; otherwise the adapter is
        // redrawn for every type-10 row whose id matches userId ignoring case.
        if (!FileUtils.hasFeature(QDAceConfig.C_FLAG_SHOW_ONLINE)) return;
        List<QDContact> contacts = adapter.getContacts();
        for (QDContact contact : contacts) {
            if (contact.getType() == 10 && contact.getId().equalsIgnoreCase(userId)) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onGetUserInfo(QDUser qdUser) {

    }

    @Override
    public void onUserInfoChange(String userId) {

    }
}
