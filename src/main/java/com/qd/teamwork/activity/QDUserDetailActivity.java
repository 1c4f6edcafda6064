/*
 * Shows a profile screen for the user id passed in the "userId" extra: avatar, name, intro, sex
 * icon, department rows and buttons to chat, call, add or remove a friend, or set a note. When
 * that id is the logged-in user, every value comes from the login info and the chat, friend and
 * info controls are hidden. Otherwise the user is read from the local user table, or requested
 * from the client when absent, and onGetUserInfo binds the reply once it arrives. bindUserData
 * sets the friend views, the chat permission and the extra field section, then passes a name-keyed
 * map of the user to setUserDetailLayout. onDetailViewClick either dials a value directly or
 * stores it in detailValue and opens the bottom menu, whose items read that shared field.
 */
package com.qd.teamwork.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDFriend;
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.callback.QDUserInfoCallBack;
import com.eldanix.base.callback.QDUserInfoCallBackManager;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.database.QDFriendDao;
import com.eldanix.base.database.QDSessionDao;
import com.eldanix.base.database.QDUserDao;
import com.eldanix.base.http.QDFriendManager;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDStringUtil;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.SettingRowHolder;
import unnamed.FileUtils;
import unnamed.BottomMenuDialog;
import unnamed.ImageLoader;
import unnamed.MultiClickListener;
import com.yanzhenjie.permission.AndPermission;
import unnamed.PermissionUtil;
import com.google.gson.JsonObject;

/**
 * Serves as the click listener for its own views and as a user-info callback, so the callback
 * manager can deliver fetched user records to this screen.
 */
public class QDUserDetailActivity extends QDBaseActivity implements View.OnClickListener, QDUserInfoCallBack {


    public ImageView avatar;
    public ImageView sexIcon;
    public TextView nameText;
    public TextView noteText;
    public TextView sendMsgButton;
    public TextView voiceButton;
    public TextView addFriendButton;

    public TextView secretChatButton;

    public TextView introText;

    public View noteLayout;

    public View line2View;
    public View line3View;

    public View infoView;

    public ConstraintLayout deptInfoLayout;

    public LinearLayout deptContainer;

    public LinearLayout fieldLayout;

    /**
     * Built once in initBottomDialog; its items read detailValue when tapped, so detailValue must
     * be set before show() is called.
     */
    public BottomMenuDialog bottomDialog;

    /**
     * Read from the intent extra and compared with the logged-in id to choose between the self
     * view and the other-user view.
     */
    public String userId;

    /**
     * Stays null until found in the local table or delivered by onGetUserInfo; onClick ignores
     * every tap while it is null.
     */
    public QDUser user;
    /**
     * Null when the viewed user is not a friend; set in bindUserData and read by updateFriendViews
     * and the note row click.
     */
    public QDFriend friend;

    /**
     * Group keys of the logged-in user's own department rows, filled only on the other-user path
     * and used by bindUserData to test for a shared group.
     */
    public List<String> ownDeptNames;
    /**
     * Computed in bindUserData; gates both the send-message and voice buttons.
     */
    public boolean canChat;

    /**
     * Value handed in by onDetailViewClick and used by both bottom menu items.
     */
    public String detailValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        initTitleView();
        initView();
        initBottomDialog();
        tvTitleBack.setVisibility(View.VISIBLE);
        tvTitleBack.setText(R.string.user_detail);
        ivTitleRight.setImageResource(R.mipmap.ic_title_more);

        userId = getIntent().getStringExtra("userId");
        // The self view is filled straight from the login info, and the friend, chat, note and
        // info controls are hidden for it.
        if (TextUtils.equals(userId, QDLoginInfo.getInstance().getUserId())) {
            ImageLoader.getInstance().loadAvatar(context,
                    userId,
                    QDLoginInfo.getInstance().getUserName(),
                    QDLoginInfo.getInstance().getUserIcon(),
                    avatar);
            nameText.setText(QDLoginInfo.getInstance().getUserName());
            introText.setText(QDLoginInfo.getInstance().getIntro());
            // Appending "" turns the stored sex into a string so updateSexIcon can compare it with
            // "1" and "2"; for example a stored 1 becomes "1" and shows the male icon.
            updateSexIcon(QDLoginInfo.getInstance().getSex() + "");
            addFriendButton.setVisibility(View.GONE);

            voiceButton.setVisibility(View.GONE);
            sendMsgButton.setVisibility(View.GONE);
            secretChatButton.setVisibility(View.GONE);
            noteLayout.setVisibility(View.GONE);
            line2View.setVisibility(View.GONE);
            noteText.setVisibility(View.GONE);
            infoView.setVisibility(View.GONE);
            String deptInfo = QDLoginInfo.getInstance().getOwnDeptInfo();

            if (TextUtils.isEmpty(deptInfo)) {
                deptInfoLayout.setVisibility(View.GONE);
                line3View.setVisibility(View.GONE);
            } else {
                deptInfoLayout.setVisibility(View.VISIBLE);
                line3View.setVisibility(View.VISIBLE);

                // Rows are separated by "|" and every row except the last keeps its divider; for
                // "a|b|c", rows a and b get a visible line and c an invisible one.
                if (deptInfo.contains("|")) {
                    String[] s = deptInfo.split("\\|");
                    for (int i = 0; i < s.length; i++) {
                        if (i == s.length - 1) {
                            addDeptRow(s[i], View.INVISIBLE);
                        } else {
                            addDeptRow(s[i], View.VISIBLE);
                        }
                    }
                } else {
                    addDeptRow(deptInfo, View.INVISIBLE);
                }
            }
        } else {
            // Tries the local cache first; on a miss getUserInfo asks the client, and the reply
            // arrives in onGetUserInfo, which then calls bindUserData.
            user = QDUserDao.getInstance().getUserById(userId);

            // Must be filled before bindUserData runs, because bindUserData looks group keys up in
            // this list.
            ownDeptNames = getOwnDeptNames();

            if (user == null) {
                QDClient.getInstance().getUserInfo(userId);
            } else {
                bindUserData();
            }

            // The matching cancelSubscribeStatus call is made in removeFriend.
            QDClient.getInstance().subscribeStatus(userId);
        }

        // Registering lets onGetUserInfo and onDetailViewClick reach this activity; onDestroy
        // removes it so a finished screen gets no more callbacks.
        QDUserInfoCallBackManager.getInstance().addCallBack(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QDUserInfoCallBackManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 153: returning from the audio permission request
        if (requestCode == 153) {
            // Only the audio permission is checked on return, while the voice button checks both
            // audio and camera.
            if (AndPermission.hasPermissions(context, Manifest.permission.RECORD_AUDIO)) {
                startCall();
            }
        } else if (resultCode == RESULT_OK) {
            friend.setNickName(data.getStringExtra("nickname"));
            if (TextUtils.isEmpty(friend.getNickName())) {
                noteText.setVisibility(View.GONE);
                QDSessionDao.getInstance().updateSessionNameById(friend.getAccount(), friend.getName());
            } else {
                String format = getResources().getString(R.string.detail_note);
                noteText.setText(String.format(format, friend.getNickName()));
                noteText.setVisibility(View.VISIBLE);
                QDSessionDao.getInstance().updateSessionNameById(friend.getAccount(), friend.getNickName());
            }
        }
    }

    /**
     * setNoteTitle and setInfoTitle wrap noteLayout and infoView, so they have to run after those
     * views are found.
     */
    public final void initView() {
        avatar = findViewById(R.id.iv_icon);
        sexIcon = findViewById(R.id.iv_sex);
        nameText = findViewById(R.id.tv_name);
        noteText = findViewById(R.id.tv_note);
        sendMsgButton = findViewById(R.id.tv_send_msg);
        voiceButton = findViewById(R.id.tv_voice);
        addFriendButton = findViewById(R.id.tv_add_friend);
        secretChatButton = findViewById(R.id.tv_secret_chat);
        introText = findViewById(R.id.tv_intro);
        noteLayout = findViewById(R.id.view_note);
        infoView = findViewById(R.id.view_info);
        line2View = findViewById(R.id.view_line2);
        line3View = findViewById(R.id.view_line3);

        deptInfoLayout = findViewById(R.id.cl_dept_info);
        deptContainer = findViewById(R.id.layout_container);
        fieldLayout = findViewById(R.id.ll_field_layout);

        setNoteTitle();
        setInfoTitle();

        // The voice button is hidden when either the ban-audio function flag or the ban-audio
        // restriction is present.
        if (FileUtils.hasFunction(QDAceConfig.C_FLAG_BAN_AUDIO)
                || FileUtils.hasRestriction(QDAceConfig.MSG_ACE_BAN_AUDIO)) {
            voiceButton.setVisibility(View.GONE);
        } else {
            voiceButton.setVisibility(View.VISIBLE);
        }

        sendMsgButton.setOnClickListener(this);
        addFriendButton.setOnClickListener(this);
        secretChatButton.setOnClickListener(this);
        ivTitleRight.setOnClickListener(this);
        noteLayout.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        avatar.setOnClickListener(this);
        infoView.setOnClickListener(this);

    }

    /**
     * Builds one small department tag with 3.5dp horizontal and 2dp vertical padding; isNeed adds
     * a 5dp start margin, which callers use for every tag after the first in a row.
     */
    public final View createDeptTag(String name, boolean isNeed) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(context);
        textView.setTextSize(10f);

        textView.setTextColor(getResources().getColor(R.color.colorTextTitle));

        textView.setText(name);
        textView.setBackgroundResource(R.drawable.bg_detail_dept);
        textView.setPadding(FileUtils.dip2px(context, 3.5f), FileUtils.dp2px(context, 2), FileUtils.dip2px(context, 3.5f), FileUtils.dp2px(context, 2));
        if (isNeed) {
            p.setMarginStart(FileUtils.dp2px(context, 5));
        }
        textView.setLayoutParams(p);

        return textView;
    }

    public final List<String> getOwnDeptNames() {
        List<String> list = new ArrayList<>();
        String deptInfo = QDLoginInfo.getInstance().getOwnDeptInfo();
        // Rows are separated by "|" and the first comma field of each row is its group key. These
        // keys are matched against the viewed user's groups in bindUserData.
        if (TextUtils.isEmpty(deptInfo)) return list;
        if (deptInfo.contains("|")) {
            String[] names = deptInfo.split("\\|");
            for (String s : names) {
                // Takes the first comma field of each row; a row such as "g1,Sales" yields "g1",
                // and a row with no comma yields the whole row.
                list.add(s.split(",")[0]);
            }
        } else {
            list.add(deptInfo.split(",")[0]);
        }

        return list;
    }

    /**
     * Returns the last comma field; "g1,Sales,Team" gives "Team", and a string with no comma is
     * returned whole.
     */
    public final String getDeptName(String info) {
        String[] dept = info.split(",");

        return dept[dept.length - 1];
    }

    /**
     * Parses one department row into a title plus tags; the part before the first "/" must contain
     * a comma, because its second comma field is read as the title.
     */
    public final void addDeptRow(String deptInfo, int line) {
        View root = LayoutInflater.from(context).inflate(R.layout.layout_detail_dept, null);
        TextView deptName = root.findViewById(R.id.tv_title);
        FlowLayout flowLayout = root.findViewById(R.id.flow_layout);
        ImageView lineView = root.findViewById(R.id.iv_line);

        // Trace for "g1,Sales;g2,Dev": there is no "/", so names is the whole row, deptGroup is
        // "Sales;g2", and the ";" cut below leaves the title "Sales".
        String names = deptInfo.split("/")[0];
        String deptGroup = names.split(",")[1];

        if (deptGroup.contains(";")) {

            deptGroup = deptGroup.split(";")[0];
        }
        deptName.setText(deptGroup);

        // The same row splits on ";" into "g1,Sales" and "g2,Dev", giving the tags "Sales" and
        // "Dev", with only "Dev" given the start margin.
        if (deptInfo.contains(";")) {
            String[] tags = deptInfo.split(";");
            for (int i = 0; i < tags.length; i++) {
                if (i == 0) {
                    flowLayout.addView(createDeptTag(getDeptName(tags[i]), false));
                } else {
                    flowLayout.addView(createDeptTag(getDeptName(tags[i]), true));
                }
            }
        } else {
            flowLayout.addView(createDeptTag(getDeptName(deptInfo), false));
        }

        // The caller chooses the visibility, which hides the divider under the last row.
        lineView.setVisibility(line);

        // Rows are appended to deptContainer, and nothing here clears it, so every call adds one
        // more row.
        deptContainer.addView(root);

        // A tap opens the department path screen with the full raw row as its "info" extra.
        root.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent i = new Intent(context, QDDeptPathActivity.class);
                i.putExtra("info", deptInfo);
                startActivity(i);
            }
        });
    }

    /**
     * Item order matters: position 0 dials and any other position sends an SMS, both using
     * detailValue as read at tap time.
     */
    public final void initBottomDialog() {
        BottomMenuDialog.BottomDialogBuilder builder = new BottomMenuDialog.BottomDialogBuilder();
        builder.setContext(context);
        builder.setItems(getString(R.string.call_phone), getString(R.string.send_message));
        builder.setCancelable(true);
        builder.setItemClickListener(new BottomMenuDialog.ItemClickListener() {
            @Override
            public void onItemClick(String text, int position) {
                if (position == 0) {
                    dialPhone(detailValue);
                } else {
                    sendSms(detailValue);
                }
            }
        });

        bottomDialog = builder.create();
    }

    /**
     * Sets up the "view details" setting row: its title, a visible arrow and an extra view that is
     * invisible but still keeps its space.
     */
    public final void setInfoTitle() {
        SettingRowHolder holder = new SettingRowHolder(infoView);
        holder.titleText.setText(R.string.view_user_detail);

        holder.arrowView.setVisibility(View.VISIBLE);
        holder.extraView.setVisibility(View.INVISIBLE);
    }

    /**
     * Same setup as setInfoTitle, applied to the note row.
     */
    public final void setNoteTitle() {
        SettingRowHolder holder = new SettingRowHolder(noteLayout);
        holder.titleText.setText(R.string.set_note_and_label);

        holder.arrowView.setVisibility(View.VISIBLE);
        holder.extraView.setVisibility(View.INVISIBLE);
    }

    /**
     * The popup is created focusable through the fourth constructor argument; it dims the window
     * to 0.8 while shown, and the dismiss listener restores it to 1.
     */
    public final void showMoreMenu(View view) {
        View menuView = LayoutInflater.from(context).inflate(R.layout.view_popup_menu_member, null);
        PopupWindow menuWindow = new PopupWindow(menuView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        TextView delFriend = menuView.findViewById(R.id.tv_del_friend);

        delFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFriend();
                menuWindow.dismiss();
            }
        });

        //自定义view添加触摸事件
        menuWindow.setTouchable(true);
        // Returning false means touches are never consumed here and go on to the popup's normal
        // handling.
        menuWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        //关闭事件
        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        //显示PopupWindow
        menuWindow.setBackgroundDrawable(new BitmapDrawable());
        menuWindow.showAsDropDown(view);

        backgroundAlpha(0.8f);
    }


    /**
     * When a nickname exists, this sets the note text but leaves the note's visibility as it
     * already is.
     */
    public final void updateFriendViews() {//更新相关视图
        if (friend == null) {//不是好友
            addFriendButton.setVisibility(View.VISIBLE);
            secretChatButton.setVisibility(View.GONE);
            ivTitleRight.setVisibility(View.GONE);
            noteText.setVisibility(View.GONE);
            noteLayout.setVisibility(View.GONE);
            line2View.setVisibility(View.GONE);
        } else {
            addFriendButton.setVisibility(View.GONE);
            // Secret chat is offered only to friends, and only when that function flag is on.
            if (FileUtils.hasFunction(QDAceConfig.C_FLAG_OPEN_SECRET_CHAT)) {
                secretChatButton.setVisibility(View.VISIBLE);
            } else {
                secretChatButton.setVisibility(View.GONE);
            }
            ivTitleRight.setVisibility(View.VISIBLE);
            noteLayout.setVisibility(View.VISIBLE);
            line2View.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(friend.getNickName())) {
                noteText.setVisibility(View.GONE);
            } else {
                String format = getResources().getString(R.string.detail_note);
                noteText.setText(String.format(format, friend.getNickName()));
            }
        }
    }

    /**
     * "1" shows the male icon, "2" the female icon; any other value, or an empty one, hides the
     * icon.
     */
    public final void updateSexIcon(String sex) {
        if (TextUtils.isEmpty(sex)) {
            sexIcon.setVisibility(View.GONE);
        } else {
            sexIcon.setVisibility(View.VISIBLE);
            if (sex.equalsIgnoreCase("1")) {
                sexIcon.setImageResource(R.mipmap.ic_male);
            } else if (sex.equalsIgnoreCase("2")) {
                sexIcon.setImageResource(R.mipmap.ic_female);
            } else {
                sexIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null user, which onGetUserInfo can pass in, shows a toast and closes the screen.
     */
    public final void bindUserData() {
        if (user == null) {
            QDUtil.showToast(context, R.string.user_not_exist);
            finish();
            return;
        }
        // Must be read before updateFriendViews and the field section check, since both depend on
        // it.
        friend = QDFriendDao.getInstance().getFriendByAccount(userId);
        canChat = FileUtils.canChatWith(user.getId(), user.getSecLevel(), user.getDeptInfo());
        ImageLoader.getInstance().loadAvatar(context, userId, user.getName(), user.getAvatar(), avatar);
        nameText.setText(user.getName());
        introText.setText(user.getIntro());

        updateSexIcon(user.getSex());
        updateFriendViews();

        // Becomes true when any group key of the viewed user is also one of the logged-in user's
        // own keys.
        boolean isHitVisible = false;

        String extData2 = user.getExtData2();

        // The info row is shown only when extData2 is non-empty and converts to 1.
        if (!TextUtils.isEmpty(extData2) && QDStringUtil.strToInt(extData2) == 1) {
            infoView.setVisibility(View.VISIBLE);
        } else {
            infoView.setVisibility(View.GONE);
        }

        String deptInfo = user.getDeptInfo();
        if (TextUtils.isEmpty(deptInfo)) {
            deptInfoLayout.setVisibility(View.GONE);
            line3View.setVisibility(View.GONE);
            isHitVisible = false;
        } else {
            deptInfoLayout.setVisibility(View.VISIBLE);
            line3View.setVisibility(View.VISIBLE);
            if (deptInfo.contains("|")) {
                String[] s = deptInfo.split("\\|");
                for (int i = 0; i < s.length; i++) {
                    if (i == s.length - 1) {
                        addDeptRow(s[i], View.INVISIBLE);
                    } else {
                        addDeptRow(s[i], View.VISIBLE);
                    }
                    String groupName = s[i].split(",")[0];
                    if (ownDeptNames.contains(groupName)) {
                        isHitVisible = true;
                    }
                }
            } else {
                addDeptRow(deptInfo, View.INVISIBLE);
                String groupName = deptInfo.split(",")[0];
                if (ownDeptNames.contains(groupName)) {
                    isHitVisible = true;
                }
            }
        }

        // The field section is hidden only when there is no shared group and no friendship; a
        // viewer in g1 looking at a non-friend in "g2,Dev" sees it hidden, while the same user as
        // a friend sees it shown.
        if (!isHitVisible && friend == null) {
            fieldLayout.setVisibility(View.GONE);
        } else {
            fieldLayout.setVisibility(View.VISIBLE);
        }

        // The user is round-tripped through JSON into a map so setUserDetailLayout can read fields
        // by name. Gson fills a raw Map with whatever value types the JSON holds.
        String userStr = QDGson.getGson().toJson(user);

        Map<String, Object> hashMap = QDGson.getGson().fromJson(userStr, Map.class);

        setUserDetailLayout(hashMap, fieldLayout);
    }

    @Override
    public void onClick(View v) {
        // Every action needs the loaded user, so taps made before it loads are ignored.
        if (user == null) {
            return;
        }

        Intent i;
        switch (v.getId()) {
            case R.id.tv_send_msg:
                if (!canChat) {
                    QDUtil.showToast(context, R.string.user_detail_no_permission_chat);
                    return;
                }

                i = new Intent(context, QDPersonChatActivity.class);
                i.putExtra("chatId", userId);
                i.putExtra("chatName", user.getName());
                i.putExtra("chatAvatar", user.getAvatar());
                startActivity(i);
                break;
            case R.id.tv_add_friend:
                i = new Intent(context, QDAddContactActivity.class);
                i.putExtra("userId", userId);
                i.putExtra("userName", user.getName());
                i.putExtra("userAvatar", user.getAvatar());
                startActivity(i);
                break;

            case R.id.tv_voice:
                if (!canChat) {
                    QDUtil.showToast(context, R.string.user_detail_no_permission_chat);
                    return;
                }
                // Checks run in order: chat permission, network, then either the SIP flag or a
                // non-empty media server, and finally permissions.
                if (!QDUtil.isNetworkAvailable(context)) {
                    QDUtil.showToast(context, context.getResources().getString(R.string.cannot_request_call_network_bad));
                    return;
                }
                if (!FileUtils.hasFunction(QDAceConfig.C_FLAG_USE_SIP) &&
                        TextUtils.isEmpty(QDLoginInfo.getInstance().getMediaServer())) {
                    QDUtil.showToast(context, context.getResources().getString(R.string.cannot_request_call_service_empty));
                    return;
                }
                // Starts at once only when both audio and camera are granted; otherwise it asks
                // for them first.
                if (AndPermission.hasPermissions(context, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)) {
                    startCall();
                } else {
                    requestCallPermission();
                }
                break;
            case R.id.tv_secret_chat:
                i = new Intent(context, QDSecretChatActivity.class);
                i.putExtra("chatId", userId);
                i.putExtra("chatName", user.getName());
                i.putExtra("chatAvatar", user.getAvatar());
                startActivity(i);
                break;
            case R.id.iv_title_right:
                showMoreMenu(ivTitleRight);
                break;
            // noteLayout is visible only when friend is set (see updateFriendViews), so friend is
            // non-null here; the result comes back through onActivityResult.
            case R.id.view_note:
                i = new Intent(context, QDSetNicknameActivity.class);
                i.putExtra("userId", userId);
                i.putExtra("nickname", friend.getNickName());
                startActivityForResult(i, 131);
                break;
            case R.id.iv_icon:
                // The self view uses the login icon and others use the stored avatar; an empty
                // icon opens nothing, and otherwise a one-item list with the full image URL is
                // sent.
                String icon = "";
                if (TextUtils.equals(userId, QDLoginInfo.getInstance().getUserId())) {
                    icon = QDLoginInfo.getInstance().getUserIcon();
                } else {
                    icon = user.getAvatar();
                }

                if (TextUtils.isEmpty(icon)) return;

                ArrayList<String> icons = new ArrayList<>(1);
                icons.add(FileUtils.getImageUrl(icon));
                i = new Intent(context, QDPreviewImgActivity.class);
                i.putStringArrayListExtra("imgList", icons);
                i.putExtra("user", user);

                startActivity(i);

                break;

            case R.id.view_info:
                boolean isTourUrl = true;
                String tourUrl = "";

                // "client_ext" holds a JSON string that is parsed a second time; when the config
                // is empty, a key is missing or the URL is JSON null, isTourUrl stays true and no
                // page opens.
                String config = QDLoginInfo.getInstance().getConfig();

                if (!TextUtils.isEmpty(config)) {
                    JsonObject obj = QDGson.getGson().fromJson(config, JsonObject.class);
                    if (obj.has("client_ext") &&
                            !TextUtils.isEmpty(obj.get("client_ext").getAsString())) {

                        JsonObject clientObj = QDGson.getGson().fromJson(obj.get("client_ext").getAsString(), JsonObject.class);

                        if (clientObj.has("house_peopleinfo_url") &&
                                !clientObj.get("house_peopleinfo_url").isJsonNull()) {
                            // A template such as "path?id=[receiverid]" with userId "u1" becomes
                            // "path?id=u1".
                            tourUrl = clientObj.get("house_peopleinfo_url").getAsString().replace("[receiverid]", userId);
                            isTourUrl = false;
                        }
                    }
                }

                if (!isTourUrl) {
                    FileUtils.openUrl(context, tourUrl);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Call mode 1 uses the call-out screen; otherwise the SIP flag chooses between a SIP audio
     * call and an audio-only AV call, both marked outgoing. It reads user, so it must not run
     * before the user is loaded.
     */
    public final void startCall() {
        Intent i = null;

        if (FileUtils.getCallMode() == 1) {
            Intent intent = new Intent(context, QDCallOutActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("userName", user.getName());
            intent.putExtra("userAvatar", user.getAvatar());
            intent.putExtra("isAudio", true);
            startActivity(intent);
        } else {
            if (FileUtils.hasFunction(QDAceConfig.C_FLAG_USE_SIP)) {
                i = new Intent(context, QDCallActivity.class);
                i.putExtra("isVideo", false);
            } else {
                i = new Intent(context, QDAVActivity.class);
                i.putExtra("isAudio", true);
            }

            i.putExtra("isOut", true);
            i.putExtra("userId", userId);
            startActivity(i);
        }
    }

    /**
     * On failure it shows the permission dialog with request code 153, which onActivityResult
     * checks when the user comes back.
     */
    public final void requestCallPermission() {
        PermissionUtil.checkAudioPermission(context, new QDResultCallBack() {
            @Override
            public void onSuccess(Object o) {
                startCall();
            }

            @Override
            public void onError(String errMsg) {
                PermissionUtil.showPermissionDialog(context,
                        153,
                        "录音",
                        Manifest.permission.RECORD_AUDIO);
            }
        });
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    public final void dialPhone(String phone) {
        Intent i = new Intent(Intent.ACTION_DIAL);
        i.setData(Uri.parse("tel:" + phone));
        startActivity(i);
    }

    public final void sendSms(String phone) {
        // Numbers that fail the global phone number check are ignored without any message;
        // otherwise the SMS app opens with an empty body.
        if (PhoneNumberUtils.isGlobalPhoneNumber(phone)) {
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
            sendIntent.putExtra("sms_body", "");
            startActivity(sendIntent);
        }
    }

    /**
     * The waiting dialog is dismissed on both paths; on success the friend-only views are hidden,
     * the add button is shown and the status subscription is cancelled.
     */
    public final void removeFriend() {
        getWaitingDialog().show();

        QDFriendManager.getInstance().deleteFriend(userId, new QDResultCallBack() {
            @Override
            public void onSuccess(Object o) {
                getWaitingDialog().dismiss();
                noteText.setVisibility(View.GONE);
                noteLayout.setVisibility(View.GONE);
                line2View.setVisibility(View.GONE);
                secretChatButton.setVisibility(View.GONE);
                addFriendButton.setVisibility(View.VISIBLE);
                ivTitleRight.setVisibility(View.GONE);
                QDClient.getInstance().cancelSubscribeStatus(userId);
            }

            @Override
            public void onError(String errMsg) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, errMsg);
            }
        });
    }

    @Override
    public void onGetUserInfo(QDUser user) {
        // Ignores replies once a user is bound and replies for other ids; a null reply passes this
        // check and reaches bindUserData's not-exist path.
        if (this.user != null || (user != null && !TextUtils.equals(user.getId(), userId))) {
            return;
        }
        this.user = user;
        bindUserData();
    }

    /**
     * No reaction to changes in user info.
     */
    @Override
    public void onUserInfoChange(String userId) {

    }

    /**
     * Status changes are not shown on this screen.
     */
    @Override
    public void onUserStatusChange(String s, int i) {

    }

    @Override
    public void onDetailViewClick(String info, boolean isShow) {
        // True stores the value and opens the call-or-SMS menu; false dials the value directly.
        if (isShow) {
            detailValue = info;
            bottomDialog.show();
        } else {
            dialPhone(info);
        }
    }
}
