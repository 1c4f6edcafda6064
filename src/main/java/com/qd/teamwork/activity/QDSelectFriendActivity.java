/*
 * Friend picker shared by the group and member pickers, which only change the contact source and
 * title. onCreate reads the mode, limits, filters, earlier selection and any payload to forward,
 * then fills the adapter from loadContacts. In the single-pick mode 1003 a tap acts immediately:
 * it sends a shared uri, forwards messages, or returns the contact. In the other modes a tap
 * toggles the contact in two parallel lists, and confirming or pressing back returns them through
 * finishWithResult. Before forwarding or adding a contact, the chat permission check is applied to
 * non-group contacts.
 */
package com.qd.teamwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanix.base.bean.QDFriend;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.database.QDFriendDao;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDContactAdapter;
import com.qd.teamwork.entity.QDContact;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactUtils;
import unnamed.FileUtils;
import unnamed.MultiItemClickListener;

/**
 * Picks friends, in the select modes of QDSelectContactActivity (1001/1004 several, 1003 one).
 * hideIdList leaves those friends out, showIdList lists only those. The multi modes return the
 * selection lists (with isBack=true when left by back); 1003 forwards or sends the payload itself,
 * or returns "contact".
 */
public class QDSelectFriendActivity extends QDBaseActivity {

    public QDContactAdapter adapter;
    public TextView countText;
    /**
     * Defaults to 1001. Only 1003 changes behavior here; every other value uses the toggle path.
     */
    public int selectMode;
    /**
     * -1 means no limit on how many can be picked.
     */
    public int limit;
    public boolean isShowEmail;
    public boolean isOnline;
    public boolean selectLeader;
    public QDMessage message;
    public List<QDMessage> messageList;
    /**
     * Read in onCreate but not used in this class.
     */
    public String filePath;
    public Uri uri;
    public String type;
    /**
     * selectedIdList and selectedUserList are kept in step, so index i in one matches index i in
     * the other.
     */
    public ArrayList<String> selectedIdList;
    public ArrayList<QDContact> selectedUserList;
    /**
     * Contacts in this list stay visible but cannot be picked or returned.
     */
    public ArrayList<String> banIdList;
    public ArrayList<String> hideIdList;
    public ArrayList<String> showIdList;

    /**
     * Filters every stored friend. A friend in hideIdList is skipped. When showIdList is present,
     * only friends in it are kept. For example, show=[a,b] and hide=[b] leaves only a.
     */
    public List<QDContact> loadContacts() {
        List<QDContact> contacts = new ArrayList<>();
        for (QDFriend friend : QDFriendDao.getInstance().getAllFriends()) {
            if (hideIdList != null && hideIdList.contains(friend.getAccount())) continue;
            if (showIdList != null && !showIdList.contains(friend.getAccount())) continue;
            contacts.add(ContactUtils.createFriendContactWithEmail(friend, isShowEmail));
        }
        return contacts;
    }

    /**
     * Subclasses override this to change the header text.
     */
    public int getTitleRes() {
        return R.string.str_friend;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_friend);
        initTitleView();
        tvTitleBack.setText(getTitleRes());

        Intent in = getIntent();
        selectMode = in.getIntExtra("selectMode", 1001);
        limit = in.getIntExtra("limit", -1);
        isShowEmail = in.getBooleanExtra("isShowEmail", false);
        isOnline = in.getBooleanExtra("isOnline", false);
        selectLeader = in.getBooleanExtra("isSelectLeader", false);
        message = in.getParcelableExtra("message");
        messageList = in.getParcelableArrayListExtra("messageList");
        filePath = in.getStringExtra("filePath");
        uri = in.getParcelableExtra("uri");
        type = in.getStringExtra("type");
        selectedIdList = in.getStringArrayListExtra("selectedIdList");
        selectedUserList = in.getParcelableArrayListExtra("selectedUserList");
        banIdList = in.getStringArrayListExtra("banIdList");
        hideIdList = in.getStringArrayListExtra("hideIdList");
        showIdList = in.getStringArrayListExtra("showIdList");
        // Null lists become empty so contains, add and setSelectedIds work. The hide and show
        // lists stay null, which means no filter.
        if (selectedIdList == null) selectedIdList = new ArrayList<>();
        if (selectedUserList == null) selectedUserList = new ArrayList<>();
        if (banIdList == null) banIdList = new ArrayList<>();

        ListView listView = findViewById(R.id.lv_list);
        View countView = findViewById(R.id.view_count);
        countText = countView.findViewById(R.id.tv_count);
        Button sureButton = countView.findViewById(R.id.btn_sure);
        adapter = new QDContactAdapter(context);
        adapter.setSelectMode(selectMode);
        adapter.setDisabledIds(banIdList);
        adapter.setSelectedIds(selectedIdList);
        adapter.setContacts(loadContacts());
        listView.setAdapter(adapter);

        if (selectMode == 1003) {
            // The single-pick mode has no confirm bar, because a tap finishes the choice.
            countView.setVisibility(View.GONE);
        }
        updateCount();

        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                onContactClick(adapter.getItem(position));
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(false);
            }
        });
    }

    public final void onContactClick(QDContact contact) {
        // Type 14 marks a group row; groups skip the permission and email checks.
        boolean isGroup = contact.getType() == 14;
        if (selectMode == 1003) {
            // Without chat permission the tap does nothing. Unlike the multi-select path, no toast
            // is shown.
            if (!isGroup && !FileUtils.hasChatPermission(contact.getId(), contact.getSecLevelInfo(), contact.getDeptInfo())) {
                return;
            }
            // The payloads are tried in order: uri, then messageList, then message. Only when none
            // is set is the contact returned, and a banned contact is then ignored.
            if (uri != null) {
                sendUriMessage(uri, type, contact.getId(), contact.getName(), contact.getIcon(), isGroup);
            } else if (messageList != null) {
                showForwardDialog(messageList, contact.getId(), contact.getName(), contact.getIcon(), isGroup);
            } else if (message != null) {
                showForwardDialog(message, contact.getId(), contact.getName(), contact.getIcon(), isGroup, isOnline);
            } else if (!banIdList.contains(contact.getId())) {
                Intent intent = new Intent();
                intent.putExtra("contact", contact);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            return;
        }
        if (banIdList.contains(contact.getId())) {
            return;
        }
        if (selectedIdList.contains(contact.getId())) {
            // Removing by the same index from both lists keeps them aligned. The limit and
            // permission checks run only when adding.
            int index = selectedIdList.indexOf(contact.getId());
            selectedIdList.remove(index);
            selectedUserList.remove(index);
        } else {
            // The limit blocks only additions. For example, with limit 3 and 3 already picked, a
            // fourth tap shows the over-limit toast.
            if (limit != -1 && selectedIdList.size() >= limit) {
                QDUtil.showToast(context, getString(R.string.over_person_limit, String.valueOf(limit)));
                return;
            }
            // selectLeader skips the permission check, so a user can be picked without chat
            // permission.
            if (!isGroup && !selectLeader && !FileUtils.hasChatPermission(contact.getId(), contact.getSecLevelInfo(), contact.getDeptInfo())) {
                QDUtil.showToast(context, R.string.user_select_no_permission_chat);
                return;
            }
            // In email mode a person needs a valid address. The toast tells apart a missing
            // address from an invalid one.
            if (isShowEmail && !isGroup && !FileUtils.isValidEmail(contact.getEmail())) {
                QDUtil.showToast(context, TextUtils.isEmpty(contact.getEmail()) ? R.string.user_no_have_email : R.string.user_no_match_email);
                return;
            }
            selectedIdList.add(contact.getId());
            selectedUserList.add(contact);
        }
        // The adapter receives the list again after each change so the check marks redraw.
        adapter.setSelectedIds(selectedIdList);
        updateCount();
    }

    public final void updateCount() {
        countText.setText(String.format(getString(R.string.had_selected_user), selectedIdList.size()));
    }

    /**
     * Confirming with a forward payload opens the forward dialog for the selection instead of
     * returning. Back always returns the lists with isBack=true. Any department selection from the
     * caller is passed back unchanged.
     */
    public final void finishWithResult(boolean isBack) {
        if (!isBack && messageList != null) {
            showForwardDialog(messageList, selectedUserList);
            return;
        }
        if (!isBack && message != null) {
            showForwardDialog(message, selectedUserList);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("isBack", isBack);
        intent.putStringArrayListExtra("selectedIdList", selectedIdList);
        intent.putParcelableArrayListExtra("selectedUserList", selectedUserList);
        if (getIntent().hasExtra("selectedDeptIdList")) {
            intent.putStringArrayListExtra("selectedDeptIdList", getIntent().getStringArrayListExtra("selectedDeptIdList"));
            intent.putParcelableArrayListExtra("selectedDeptList", getIntent().getParcelableArrayListExtra("selectedDeptList"));
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // In 1003 back just cancels; every other mode returns its current selection.
        if (selectMode == 1003) {
            super.onBackPressed();
        } else {
            finishWithResult(true);
        }
    }
}
