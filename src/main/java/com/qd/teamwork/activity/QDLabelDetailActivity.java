/*
 * Shows one label's members and lets the user add or remove members, rename the label or delete
 * it. On creation it reads the label and the list of all label titles from the launching intent.
 * It then fetches the members through the client's friend manager and fills both the adapter and
 * memberAccounts. Member picking and renaming run in other activities started for result (request
 * codes 100, 110 and 139), and onActivityResult sends the picked ids to the server or applies the
 * renamed label. Back returns a renamed label with RESULT_OK, while deletion finishes with the
 * custom result code 100, which the caller must tell apart.
 */
package com.qd.teamwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDFriend;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.model.QDLabel;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDContactAdapter;
import com.qd.teamwork.entity.QDContact;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactUtils;
import unnamed.MultiClickListener;
import unnamed.MultiItemClickListener;

public class QDLabelDetailActivity extends QDBaseActivity implements View.OnClickListener {
    public ListView                 listView;
    public QDContactAdapter contactAdapter;
    /**
     * Set only after a rename comes back; it decides whether a back press hands the updated label
     * to the caller.
     */
    public boolean          labelChanged;
    public QDLabel          label;
    /**
     * Titles of all labels, received from the caller and passed on to the rename screen for its
     * duplicate check; kept in step with renames made here.
     */
    public List<String>     labelTitles;
    /**
     * Account ids of the current members, kept in step with the adapter: filled by loadMembers,
     * grown by addMembers and shrunk by removeMembers, each only after the server call succeeds.
     */
    public List<String>     memberAccounts;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or a result without data changes nothing, since every branch below
        // needs RESULT_OK and an intent.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 100) {
                List<QDContact> contactList = data.getParcelableArrayListExtra("selectedUserList");
                List<String> idList = data.getStringArrayListExtra("selectedIdList");
                // The picker returns both the contacts to display and their ids; only the ids go
                // to the server, and the contacts reach the adapter only on success.
                addMembers(contactList, idList);
            } else if (requestCode == 110) {
                List<String> idList = data.getStringArrayListExtra("selectedIdList");
                removeMembers(idList);
            } else if (requestCode == 139) {
                labelChanged = true;
                // The old title is swapped for the new one so a later rename checks for duplicates
                // against the current name rather than the stale one. The removal must come before
                // label is replaced, because label still holds the old title at this point.
                labelTitles.remove(label.getTitle());
                label = data.getParcelableExtra("label");
                labelTitles.add(label.getTitle());
                tvTitleBack.setText(label.getTitle());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Without a rename the default back behaviour runs and the caller receives no result data.
        if (labelChanged) {
            Intent intent = new Intent();
            intent.putExtra("label", label);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_member:

                Intent intent = new Intent(context, QDSelectFriendActivity.class);
                intent.putExtra("selectMode", 1001);
                // Current members go under hideIdList here, while removal passes the same list
                // under showIdList; the cast holds because onCreate creates memberAccounts as an
                // ArrayList.
                intent.putStringArrayListExtra("hideIdList", (ArrayList<String>) memberAccounts);
                startActivityForResult(intent, 100);
                break;
            case R.id.tv_title_right:

                showPopupMenu();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_label_detail);
        initTitleView();

        // Both extras are required: label is dereferenced immediately, and labelTitles is used on
        // every rename.
        label = getIntent().getParcelableExtra("label");
        labelTitles = getIntent().getStringArrayListExtra("labelTitleList");

        tvTitleBack.setText(label.getTitle());
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setText(R.string.str_more);
        listView = findViewById(R.id.lv_list);
        contactAdapter = new QDContactAdapter(context);
        listView.setAdapter(contactAdapter);
        // Created before loadMembers, whose success callback appends to it.
        memberAccounts = new ArrayList<>();
        loadMembers();

        findViewById(R.id.tv_member).setOnClickListener(this);
        tvTitleRight.setOnClickListener(this);

        listView.setOnItemClickListener(new MultiItemClickListener() {

            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                QDContact contact = contactAdapter.getItem(position);
                Intent detail = new Intent(context, QDUserDetailActivity.class);
                detail.putExtra("userId", contact.getId());
                startActivity(detail);
            }
        });
    }

    public final void addMembers(final List<QDContact> contactList, final List<String> idList) {
        // The dialog is hidden on both callback paths, so each request pairs one showLoading with
        // one hideLoading.
        getWaitingDialog().showLoading();
        QDClient.getInstance().getFriendManager().addLabelMembers(label.getGid(), idList, new QDResultCallBack() {

            @Override
            public void onSuccess(Object obj) {
                getWaitingDialog().hideLoading();
                // Local state changes only after the server accepts the addition; on failure the
                // picked contacts are dropped and only a toast appears.
                contactAdapter.addContacts(contactList);
                memberAccounts.addAll(idList);
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().hideLoading();
                QDUtil.showToast(context, error);
            }
        });
    }

    public final void loadMembers() {
        getWaitingDialog().showLoading();
        // A failed fetch closes the screen, since there are no members to show.
        QDClient.getInstance().getFriendManager().getLabelDetail(label.getGid(), new QDResultCallBack<List<QDFriend>>() {
            @Override
            public void onSuccess(List<QDFriend> friendList) {
                getWaitingDialog().hideLoading();
                List<QDContact> contactList = new ArrayList<>();
                for (QDFriend friend : friendList) {
                    // Each friend's account goes into memberAccounts and the contact built from
                    // that friend goes into the list, so both describe the same members in the
                    // same order.
                    memberAccounts.add(friend.getAccount());
                    QDContact contact = ContactUtils.createFriendContact(friend);
                    contact.setType(5);
                    contactList.add(contact);
                }

                // The whole list reaches the adapter in one call, after the loop.
                contactAdapter.setContacts(contactList);
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().hideLoading();
                QDUtil.showToast(context, error);
                finish();
            }
        });
    }

    public final void removeMembers(final List<String> idList) {
        getWaitingDialog().showLoading();
        QDClient.getInstance().getFriendManager().removeLabelMembers(label.getGid(), idList, new QDResultCallBack() {
            @Override
            public void onSuccess(Object obj) {
                getWaitingDialog().hideLoading();
                // removeAll drops every matching account, and ids that are not present are
                // ignored.
                memberAccounts.removeAll(idList);
                contactAdapter.removeContactsByIds(idList);
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().hideLoading();
                QDUtil.showToast(context, error);
            }
        });
    }

    public final void showPopupMenu() {
        // The menu is inflated again on each tap of the title's right button; its listeners read
        // label and memberAccounts at click time, so they always see the current values.
        View view = LayoutInflater.from(context).inflate(R.layout.view_popup_menu_label, null);

        // The last argument makes the popup focusable.
        final PopupWindow mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        TextView labelName = view.findViewById(R.id.tv_modify_name);
        TextView delMember = view.findViewById(R.id.tv_del_member);
        TextView delLabel = view.findViewById(R.id.tv_del_label);

        labelName.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                Intent labelIntent = new Intent(context, QDLabelSetNameActivity.class);
                labelIntent.putExtra("label", label);
                labelIntent.putStringArrayListExtra("labelTitleList", (ArrayList<String>) labelTitles);
                startActivityForResult(labelIntent, 139);
                mPopWindow.dismiss();
            }
        });

        delMember.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // The menu closes before the empty check, so a label with no members shows a toast
                // and a closed menu.
                mPopWindow.dismiss();
                if (memberAccounts.size() == 0) {
                    QDUtil.showToast(context, R.string.friend_selected_empty);
                } else {
                    // The current members are passed to the picker, and the ids chosen there come
                    // back under request code 110.
                    Intent intent = new Intent(context, QDSelectFriendActivity.class);
                    intent.putExtra("selectMode", 1001);
                    intent.putStringArrayListExtra("showIdList", (ArrayList<String>) memberAccounts);
                    startActivityForResult(intent, 110);
                }
            }
        });

        delLabel.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {

                // Deletion has no confirmation step: the server call starts at once and the menu
                // closes right after it, while the loading dialog covers the wait.
                getWaitingDialog().showLoading();
                QDClient.getInstance().getFriendManager().delLabel(label.getGid(), new QDResultCallBack() {

                    @Override
                    public void onSuccess(Object obj) {
                        getWaitingDialog().hideLoading();
                        // The custom code 100, not RESULT_OK, signals deletion to the caller,
                        // which then removes the label at its stored position.
                        setResult(100);
                        finish();
                    }

                    @Override
                    public void onError(String error) {
                        getWaitingDialog().hideLoading();
                        QDUtil.showToast(context, error);
                    }
                });

                mPopWindow.dismiss();
            }
        });

        mPopWindow.setTouchable(true);
        mPopWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Returning false lets touches pass on to the popup's own handling.
                return false;
            }
        });

        // Full opacity is restored however the popup closes, undoing the 0.8 dimming applied when
        // it is shown.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });

        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.showAsDropDown(tvTitleRight);
        backgroundAlpha(0.8f);
    }
}
