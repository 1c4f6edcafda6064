/*
 * Lets the user pick contacts from a list and then either returns the choice to the caller,
 * forwards a message or message list, shares a file path, or sends content handed over by another
 * app. Selection is single (mode 1003) or multiple, with user and dept selections. onCreate reads
 * the launch options from intent extras, fills the selection state and builds the adapter. Row
 * taps either toggle a contact or open a child screen with the whole state for request code 100;
 * search uses 128. onActivityResult then either passes the child's result up and finishes, or
 * copies the child's selection back and refreshes the count and the adapter. When started by
 * ACTION_SEND or ACTION_VIEW, the screen first makes sure the client is initialised and logged in,
 * and logs in again if it is offline.
 */
package com.qd.teamwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDLoginCallBack;
import com.eldanix.base.callback.QDLoginCallBackManager;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDContactAdapter;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.fragment.QDSelectedDialogFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.FileUtils;
import unnamed.MultiClickListener;
import unnamed.MultiItemClickListener;
import unnamed.ContactUtils;

/**
 * 选择联系人
 */
public class QDSelectContactActivity extends QDBaseActivity implements QDLoginCallBack {

    private ListView listView;
    /**
     * Bar holding the selection count and the confirm button; it is hidden in mode 1003, where a
     * tap returns or sends at once and nothing accumulates.
     */
    private View countContainer;
    private TextView countText;
    protected Button sureButton;
    protected LinearLayout noPermissionLayout;
    protected Button permissionButton;
    protected QDContactAdapter adapter;
    /**
     * Format templates loaded in onCreate; updateCount fills them with list sizes, and the
     * dept-and-user template takes the dept count first and the user count second.
     */
    private String warnSelectText;
    private String hadSelectedUserText;
    private String hadSelectedDeptText;
    private String hadSelectedDeptAndUserText;

    /**
     * Read from the "selectMode" extra, defaulting to 1003; it decides single versus multi
     * selection, which count updateCount shows and which child screens are opened.
     */
    private int selectMode;
    /**
     * Kept parallel to selectedIdList: the contact at index i has the id at index i, which the
     * toggle in the item listener relies on when it removes both by one index.
     */
    protected List<QDContact> selectedUserList;
    protected List<String> selectedIdList;
    /**
     * Dept selections, kept as entries and ids; this screen never adds to them itself, but it
     * counts them against the limit and replaces them from child results.
     */
    private List<QDContact> selectedDeptList;
    private List<String> selectedDeptIdList;
    /**
     * Ids that cannot be toggled in multi mode or returned in the plain single-select case; they
     * are also handed to the adapter as disabled ids.
     */
    private List<String> banIdList;
    /**
     * Maximum number of dept plus user selections; -1, the default, means no cap.
     */
    protected int limit;
    private boolean selectLeader;
    private boolean isShowEmail;
    protected Group group;
    private QDMessage message;
    private List<QDMessage> messageList;
    private String filePath;
    /**
     * When true, the confirm button accepts an empty selection.
     */
    private boolean isEmpty;
    private String groupId;
    private boolean isOnline;
    public boolean isSync;
    /**
     * Content handed over by another app through ACTION_SEND or ACTION_VIEW, with its MIME type in
     * type; both stay null when the screen is opened from inside the app.
     */
    private Uri uri;
    private String type;

    /**
     * Created on the main thread, and only on the share path, so ServiceWaitThread can post the
     * login back to the main thread.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);
        initTitleView();
        initView();

        tvTitleBack.setText(R.string.select_contact);
        // 1003 为单选模式
        selectMode = getIntent().getIntExtra("selectMode", 1003);
        message = getIntent().getParcelableExtra("message");
        messageList = getIntent().getParcelableArrayListExtra("messageList");
        filePath = getIntent().getStringExtra("filePath");
        banIdList = getIntent().getStringArrayListExtra("banIdList");
        selectedDeptIdList = getIntent().getStringArrayListExtra("selectedDeptIdList");
        selectedDeptList = getIntent().getParcelableArrayListExtra("selectedDeptList");
        selectedIdList = getIntent().getStringArrayListExtra("selectedIdList");
        selectedUserList = getIntent().getParcelableArrayListExtra("selectedUserList");
        limit = getIntent().getIntExtra("limit", -1);
        selectLeader = getIntent().getBooleanExtra("isSelectLeader", false);
        isEmpty = getIntent().getBooleanExtra("isEmpty", false);
        groupId = getIntent().getStringExtra("groupId");
        isShowEmail = getIntent().getBooleanExtra("isShowEmail", false);
        isOnline = getIntent().getBooleanExtra("isOnline", false);
        hadSelectedUserText = context.getResources().getString(R.string.had_selected_user);
        hadSelectedDeptAndUserText = context.getResources().getString(R.string.had_selected_dept_and_user);
        hadSelectedDeptText = getResources().getString(R.string.had_selected_dept);
        warnSelectText = context.getResources().getString(R.string.warn_select_user_or_dept_first);

        // Missing list extras become empty lists, so the later contains, size and add calls need
        // no null checks.
        if (banIdList == null) {
            banIdList = new ArrayList<>();
        }
        if (selectedIdList == null) {
            selectedIdList = new ArrayList<>();
        }
        if (selectedUserList == null) {
            selectedUserList = new ArrayList<>();
        }
        if (selectedDeptList == null) {
            selectedDeptList = new ArrayList<>();
        }
        if (selectedDeptIdList == null) {
            selectedDeptIdList = new ArrayList<>();
        }

        // Shows the counts for any selections passed in by the caller.
        updateCount();

        String action = getIntent().getAction();
        // Only external share or view intents go through client start-up and login checks;
        // internal launches skip this block.
        if (!TextUtils.isEmpty(action) &&
                (action.equalsIgnoreCase(Intent.ACTION_SEND) || action.equalsIgnoreCase(Intent.ACTION_VIEW))) {
            // The client may not be running when another app opens this screen directly, so it is
            // initialised here.
            if (QDClient.getInstance().getService() == null) {
                QDClient.getInstance().init(getApplicationContext());
            }
            handler = new Handler();
            // With no stored login the user is sent to QDSplashActivity and this screen closes;
            // the return skips adapter setup entirely.
            if (!QDLoginInfo.getInstance().isLogin()) {
                Intent intent = new Intent(this, QDSplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return;
            }
            // ACTION_SEND carries the content in EXTRA_STREAM, ACTION_VIEW in the intent data.
            if (action.equalsIgnoreCase(Intent.ACTION_SEND)) {
                uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            } else {
                uri = getIntent().getData();
            }
            type = getIntent().getType();
            // If the client is offline, a background thread waits for the service and then logs in
            // again on the main thread.
            if (!QDClient.getInstance().isOnline()) {
                new ServiceWaitThread().start();
            }
        }

        // The adapter receives the mode, the selected ids and the banned ids so it can mark
        // checked and disabled rows.
        adapter = new QDContactAdapter(context);
        listView.setAdapter(adapter);
        adapter.setSelectMode(selectMode);
        adapter.setSelectedIds(selectedIdList);
        adapter.setDisabledIds(banIdList);
        // Rows are built from the mode and the pending payload (message, message list, group, file
        // path or uri) only when isSync is false.
        if (!isSync)
            adapter.setContacts(ContactUtils.buildChatSelectList(context, selectMode, message, messageList, groupId, isShowEmail, filePath, uri));

        if (selectMode == 1003) {
            countContainer.setVisibility(View.GONE);
        }
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Acts only when the child returned RESULT_OK. In single-select mode the child's result goes
     * straight to this screen's caller and the screen finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (selectMode == 1003) {
                setResult(Activity.RESULT_OK, data);
                finish();
            } else if (message != null || messageList != null) {
                // While forwarding, a request-100 child that did not set "isBack" to true has its
                // result passed up and this screen closes; otherwise the child's selection is
                // taken over below.
                if (requestCode == 100 && (data == null || !data.getBooleanExtra("isBack", false))) {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    return;
                }
                // The child's id and contact lists replace the local ones, and then the count and
                // the checked rows are refreshed.
                selectedIdList = data.getStringArrayListExtra("selectedIdList");
                selectedUserList = data.getParcelableArrayListExtra("selectedUserList");
                // Dept lists are replaced only when the child sent them, so a child that returns
                // users only keeps the current dept selection.
                if (data.hasExtra("selectedDeptIdList")) {
                    selectedDeptIdList = data.getStringArrayListExtra("selectedDeptIdList");
                }
                if (data.hasExtra("selectedDeptList")) {
                    selectedDeptList = data.getParcelableArrayListExtra("selectedDeptList");
                }
                updateCount();
                adapter.setSelectedIds(selectedIdList);
            } else {
                // Same takeover of the child's selection when nothing is being forwarded.
                selectedIdList = data.getStringArrayListExtra("selectedIdList");
                selectedUserList = data.getParcelableArrayListExtra("selectedUserList");
                if (data.hasExtra("selectedDeptIdList")) {
                    selectedDeptIdList = data.getStringArrayListExtra("selectedDeptIdList");
                }
                if (data.hasExtra("selectedDeptList")) {
                    selectedDeptList = data.getParcelableArrayListExtra("selectedDeptList");
                }
                updateCount();
                adapter.setSelectedIds(selectedIdList);
            }
        }
    }

    /**
     * Writes the count text for the current mode: 1001 and 1004 show the user count, 1002 the dept
     * count and 1000 both. Other modes, 1003 included, leave the text unchanged. For example, in
     * mode 1000 with 2 depts and 3 users, the template is filled with 2 and then 3.
     */
    public void updateCount() {
        switch (selectMode) {
            case 1001:
            case 1004:
                countText.setText(String.format(hadSelectedUserText, selectedIdList.size()));
                break;
            case 1002:
                countText.setText(String.format(hadSelectedDeptText, selectedDeptIdList.size()));
                break;
            case 1000:
                countText.setText(String.format(hadSelectedDeptAndUserText, selectedDeptIdList.size(), selectedIdList.size()));
                break;
            default:
                break;
        }
    }

    /**
     * Handles row taps by contact type: types 5 and 12 are picked directly, while 8, 11, 9 and 13
     * open child screens for request 100.
     */
    private MultiItemClickListener itemClickListener = new MultiItemClickListener() {
        @Override
        public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
            QDContact contact = adapter.getItem(position);
            switch (contact.getType()) {
                case 5:
                case 12:
                    // In single-select mode the first payload present wins: a shared uri, then a
                    // message list, then one message, then a file path. With none of them, the
                    // tapped contact is returned to the caller.
                    if (selectMode == 1003) {
                        if (uri != null) {
                            sendUriMessage(uri, type, contact.getId(), contact.getName(), contact.getIcon(), false);
                        } else if (messageList != null) {
                            showForwardDialog(messageList, contact.getId(), contact.getName(), contact.getIcon(), false);
                        } else if (message != null) {
                            showForwardDialog(message, contact.getId(), contact.getName(), contact.getIcon(), false, isOnline);
                        } else if (!TextUtils.isEmpty(filePath)) {
                            showShareDialog(filePath, contact.getId(), contact.getName(), contact.getIcon(), false);
                        } else {
                            // The ban check applies only when the contact is returned directly;
                            // the send, forward and share branches above do not consult banIdList.
                            if (banIdList.contains(contact.getId())) {
                                return;
                            }
                            Intent intent = new Intent();
                            intent.putExtra("contact", contact);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        // Multi-select toggles the tapped contact; banned ids are ignored.
                        if (banIdList.contains(contact.getId())) {
                            return;
                        }
                        // Deselecting removes the id and the contact at the same index, which
                        // keeps the two lists aligned.
                        if (selectedIdList.contains(contact.getId())) {
                            int index = selectedIdList.indexOf(contact.getId());
                            selectedIdList.remove(index);
                            selectedUserList.remove(index);
                        } else {
                            // The cap counts depts and users together. With limit 3 and one dept
                            // plus two users selected, 1 + 2 >= 3, so the new pick shows the limit
                            // toast and is refused. Deselecting above is never blocked by the
                            // limit.
                            if (limit != -1 && (selectedDeptIdList.size() + selectedIdList.size()) >= limit) {
                                QDUtil.showToast(context, getString(R.string.over_person_limit, String.valueOf(limit)));
                                return;
                            }
                            // When emails are required, a contact with no email, or with one that
                            // FileUtils.isValidEmail rejects, cannot be added.
                            if (isShowEmail && TextUtils.isEmpty(contact.getEmail())) {
                                QDUtil.showToast(context, R.string.user_no_have_email);
                                return;
                            }
                            if (isShowEmail && !FileUtils.isValidEmail(contact.getEmail())) {
                                QDUtil.showToast(context, R.string.user_no_match_email);
                                return;
                            }
                            selectedIdList.add(contact.getId());
                            selectedUserList.add(contact);
                        }
                        // The adapter and the count are refreshed after every successful toggle.
                        adapter.setSelectedIds(selectedIdList);
                        updateCount();
                    }
                    break;
                case 8:
                    // Opens QDContactActivity for this entry, passing the mode, limit, payload and
                    // all selection lists so the child continues the same selection and sends it
                    // back through onActivityResult.
                    Intent teamIntent = new Intent(context, QDContactActivity.class);
                    teamIntent.putExtra("contactId", contact.getId());
                    teamIntent.putExtra("contactName", contact.getName());
                    teamIntent.putExtra("contactType", contact.getType());
                    teamIntent.putExtra("limit", limit);
                    teamIntent.putExtra("selectMode", selectMode);
                    teamIntent.putExtra("message", message);
                    // The raw ArrayList casts hold because the lists are either the ArrayLists
                    // created in onCreate or lists read from intent extras, which come back as
                    // ArrayList.
                    teamIntent.putParcelableArrayListExtra("messageList", (ArrayList) messageList);
                    teamIntent.putExtra("filePath", filePath);
                    teamIntent.putExtra("uri", uri);
                    teamIntent.putExtra("type", type);
                    teamIntent.putExtra("isSelectLeader", selectLeader);
                    teamIntent.putExtra("isSync", isSync);
                    teamIntent.putStringArrayListExtra("selectedIdList", (ArrayList) selectedIdList);
                    teamIntent.putParcelableArrayListExtra("selectedUserList", (ArrayList) selectedUserList);
                    teamIntent.putStringArrayListExtra("banIdList", (ArrayList) banIdList);
                    teamIntent.putStringArrayListExtra("selectedDeptIdList", (ArrayList) selectedDeptIdList);
                    teamIntent.putParcelableArrayListExtra("selectedDeptList", (ArrayList) selectedDeptList);
                    teamIntent.putExtra("isShowEmail", isShowEmail);
                    teamIntent.putExtra("isOnline", isOnline);
                    startActivityForResult(teamIntent, 100);
                    break;
                case 11:
                    Intent groupIntent;
                    // Mode 1004 opens QDSelectGroupActivity with the full selection state. Other
                    // modes open QDGroupActivity with only the payload, so no selection lists go
                    // with it.
                    if (selectMode != 1004) {
                        groupIntent = new Intent(context, QDGroupActivity.class);
                        groupIntent.putExtra("message", message);
                        groupIntent.putExtra("isOnline", isOnline);
                        groupIntent.putExtra("uri", uri);
                        groupIntent.putExtra("type", type);
                        groupIntent.putParcelableArrayListExtra("messageList", (ArrayList) messageList);
                        groupIntent.putExtra("filePath", filePath);
                    } else {
                        groupIntent = new Intent(context, QDSelectGroupActivity.class);
                        groupIntent.putExtra("isOnline", isOnline);
                        groupIntent.putExtra("selectMode", selectMode);
                        groupIntent.putExtra("message", message);
                        groupIntent.putParcelableArrayListExtra("messageList", (ArrayList) messageList);
                        groupIntent.putExtra("filePath", filePath);
                        groupIntent.putExtra("limit", limit);
                        groupIntent.putExtra("uri", uri);
                        groupIntent.putExtra("type", type);
                        groupIntent.putExtra("isSelectLeader", selectLeader);
                        groupIntent.putStringArrayListExtra("selectedIdList", (ArrayList) selectedIdList);
                        groupIntent.putParcelableArrayListExtra("selectedUserList", (ArrayList) selectedUserList);
                        groupIntent.putStringArrayListExtra("selectedDeptIdList", (ArrayList) selectedDeptIdList);
                        groupIntent.putParcelableArrayListExtra("selectedDeptList", (ArrayList) selectedDeptList);
                        groupIntent.putStringArrayListExtra("banIdList", (ArrayList) banIdList);
                    }
                    startActivityForResult(groupIntent, 100);
                    break;
                case 9:
                case 13:
                    Intent memberIntent;
                    // Type 9 opens QDSelectFriendActivity and passes the email requirement on.
                    // Type 13 opens QDSelectMemberActivity for groupId and does nothing when no
                    // group id was given.
                    if (contact.getType() == 9) {
                        memberIntent = new Intent(context, QDSelectFriendActivity.class);
                        memberIntent.putExtra("isShowEmail", isShowEmail);
                    } else {
                        if (TextUtils.isEmpty(groupId)) {
                            return;
                        }
                        memberIntent = new Intent(context, QDSelectMemberActivity.class);
                        memberIntent.putExtra("groupId", groupId);
                    }
                    // Both member screens get the same mode, payload, limit and selection state.
                    memberIntent.putExtra("isOnline", isOnline);
                    memberIntent.putExtra("selectMode", selectMode);
                    memberIntent.putExtra("message", message);
                    memberIntent.putParcelableArrayListExtra("messageList", (ArrayList) messageList);
                    memberIntent.putExtra("filePath", filePath);
                    memberIntent.putExtra("limit", limit);
                    memberIntent.putExtra("uri", uri);
                    memberIntent.putExtra("type", type);
                    memberIntent.putExtra("isSelectLeader", selectLeader);
                    memberIntent.putStringArrayListExtra("selectedIdList", (ArrayList) selectedIdList);
                    memberIntent.putParcelableArrayListExtra("selectedUserList", (ArrayList) selectedUserList);
                    memberIntent.putStringArrayListExtra("selectedDeptIdList", (ArrayList) selectedDeptIdList);
                    memberIntent.putParcelableArrayListExtra("selectedDeptList", (ArrayList) selectedDeptList);
                    memberIntent.putStringArrayListExtra("banIdList", (ArrayList) banIdList);
                    startActivityForResult(memberIntent, 100);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Looks up the views and wires the search entry, the count text and the confirm button; each
     * handler reads the current field values at click time.
     */
    private void initView() {
        listView = findViewById(R.id.lv_list);
        countContainer = findViewById(R.id.view_count);
        countText = countContainer.findViewById(R.id.tv_count);
        sureButton = countContainer.findViewById(R.id.btn_sure);
        group = findViewById(R.id.group);
        noPermissionLayout = findViewById(R.id.layout_no_permission);
        permissionButton = findViewById(R.id.btn_permission);

        findViewById(R.id.view_search).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Search runs in mode 6 with request 128. In single-select mode it gets "isSingle"
                // instead of the selection lists.
                Intent intent = new Intent(context, QDSearchActivity.class);
                intent.putExtra("mode", 6);
                intent.putExtra("limit", limit);
                intent.putExtra("message", message);
                intent.putExtra("filePath", filePath);
                intent.putParcelableArrayListExtra("messageList", (ArrayList) messageList);
                if (selectMode != 1003) {
                    intent.putStringArrayListExtra("selectedIdList", (ArrayList) selectedIdList);
                    intent.putParcelableArrayListExtra("selectedUserList", (ArrayList) selectedUserList);
                    intent.putStringArrayListExtra("banIdList", (ArrayList) banIdList);
                } else {
                    intent.putExtra("isSingle", true);
                }
                intent.putExtra("uri", uri);
                intent.putExtra("type", type);
                intent.putExtra("isSelectLeader", selectLeader);
                intent.putExtra("isOnline", isOnline);
                intent.putExtra("isSync", isSync);
                startActivityForResult(intent, 128);
            }
        });

        countText.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Nothing is shown when no users and no depts are selected.
                if (selectedIdList.size() + selectedDeptIdList.size() == 0) {
                    return;
                }
                // The dialog gets all four selection lists; when it is dismissed, the count and
                // the adapter's checked ids are refreshed from the fields.
                QDSelectedDialogFragment dialogFragment = QDSelectedDialogFragment.newInstance(
                        selectedUserList, selectedIdList, selectedDeptList, selectedDeptIdList);
                dialogFragment.setListener(new QDSelectedDialogFragment.DismissListener() {
                    @Override
                    public void onDismiss() {
                        updateCount();
                        adapter.setSelectedIds(selectedIdList);
                    }
                });
                // showNow adds the fragment at once rather than scheduling the transaction.
                dialogFragment.showNow(getSupportFragmentManager(), "QDSelectedDialogFragment");
            }
        });

        sureButton.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // An empty selection is refused only when isEmpty is false and a limit is set;
                // with the default limit of -1, an empty confirm goes through.
                if (selectedIdList.size() + selectedDeptIdList.size() == 0 && !isEmpty && limit >= 0) {
                    QDUtil.showToast(context, warnSelectText);
                    return;
                }
                // With a pending message list or single message, confirming forwards it to the
                // selected users only, without the dept lists. Otherwise all four lists are
                // returned to the caller.
                if (messageList != null) {
                    showForwardDialog(messageList, selectedUserList);
                } else if (message != null) {
                    showForwardDialog(message, selectedUserList);
                } else {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("selectedIdList", (ArrayList) selectedIdList);
                    intent.putParcelableArrayListExtra("selectedUserList", (ArrayList) selectedUserList);
                    intent.putStringArrayListExtra("selectedDeptIdList", (ArrayList) selectedDeptIdList);
                    intent.putParcelableArrayListExtra("selectedDeptList", (ArrayList) selectedDeptList);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * 等待服务启动后在主线程登录
     */
    private class ServiceWaitThread extends Thread {
        /**
         * Polls every 30 ms until the client's service exists, then posts reLogin to the handler
         * so the dialog and the login run on the main thread. An interrupt only prints the stack
         * trace, and polling goes on.
         */
        @Override
        public void run() {
            while (QDClient.getInstance().getService() == null) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reLogin();
                }
            });
        }
    }

    /**
     * Shows the waiting dialog, calls setOption, then logs in with the stored account and token,
     * with this activity as the callback.
     */
    private void reLogin() {
        getWaitingDialog().showDialog();
        setOption();
        QDClient.getInstance().login(QDLoginInfo.getInstance().getAccount(), QDLoginInfo.getInstance().getLoginToken(), this);
    }

    /**
     * Connection loss, progress and success need no action here; completion and failure only close
     * the waiting dialog.
     */
    @Override
    public void onLostConnect() {
    }

    @Override
    public void onProcess(String s) {
    }

    @Override
    public void onComplete() {
        getWaitingDialog().dismissDialog();
    }

    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onLoginFailed(int i, String s) {
        getWaitingDialog().dismissDialog();
    }

    /**
     * Removes this activity from QDLoginCallBackManager when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        QDLoginCallBackManager.getInstance().removeCallBack(this);
    }
}
