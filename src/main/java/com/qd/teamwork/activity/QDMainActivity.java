/*
 * Keeps the bottom-tab shell and its conversation list current. Most notifications it listens to,
 * for messages, sessions and tab settings, end in refreshSessions, which rereads all sessions from
 * QDSessionDao and recomputes the visible list and every tab's unread count. The other tabs are
 * fragments added once in initBottomTabs and toggled by selectTab, while the message list is a
 * view in the same screen. Listener and receiver registrations made in onCreate are undone in
 * onDestroy, and intent extras are handled both at creation and in onNewIntent.
 */
package com.qd.teamwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.bean.QDSession;
import com.eldanix.base.bean.QDTabEntity;
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.callback.QDCircleCallBack;
import com.eldanix.base.callback.QDCircleCallBackManager;
import com.eldanix.base.callback.QDLoginCallBack;
import com.eldanix.base.callback.QDLoginCallBackManager;
import com.eldanix.base.callback.QDLoginOutCallBack;
import com.eldanix.base.callback.QDLoginOutCallBackManager;
import com.eldanix.base.callback.QDMessageCallBack;
import com.eldanix.base.callback.QDMessageCallBackManager;
import com.eldanix.base.callback.QDSessionCallBack;
import com.eldanix.base.callback.QDSessionCallBackManager;
import com.eldanix.base.callback.QDTabUpdateCallBack;
import com.eldanix.base.callback.QDTabUpdateCallBackManager;
import com.eldanix.base.database.QDGroupDao;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.database.QDSessionDao;
import com.eldanix.base.database.QDTabDao;
import com.eldanix.base.database.QDUserDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDAVCmd;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.QDApplication;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDMainAdapter;
import com.qd.teamwork.service.SignService;
import com.qd.teamwork.fragment.QDAppTestFragment;
import com.qd.teamwork.fragment.QDContactFragment;
import com.qd.teamwork.fragment.QDSelfFragment;
import com.qd.teamwork.fragment.QDWorkFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FileUtils;
import unnamed.MultiItemClickListener;
import unnamed.SessionAdapter;

/**
 * The main screen: bottom tabs for messages, contacts, work, apps and self. The message tab is
 * this screen's own conversation list, filtered by the session-group tabs. It logs in again with
 * the stored token when opened offline, and returns to the login screen on logout and kick-out.
 */
public class QDMainActivity extends QDBaseActivity implements QDLoginOutCallBack, QDLoginCallBack,
        QDMessageCallBack, QDSessionCallBack, QDTabUpdateCallBack, QDCircleCallBack {

    /**
     * The tab numbers index tabLayouts, tabTexts and fragments alike; the message tab is a plain
     * view, so fragments[TAB_MESSAGE] is never set.
     */
    public static final int TAB_MESSAGE = 0;
    public static final int TAB_CONTACT = 1;
    public static final int TAB_WORK = 2;
    public static final int TAB_APP = 3;
    public static final int TAB_SELF = 4;

    public View messageLayout;
    public GridView tabGridView;
    public ListView sessionListView;
    public TextView emptyView;
    public QDMainAdapter mainAdapter;
    public SessionAdapter sessionAdapter;
    /**
     * The "All" entry plus the enabled stored tabs, set by initTabs and read by refreshSessions.
     */
    public List<QDTabEntity> tabs;
    /**
     * The session-group tab shown: "all", "top", "unread" or a stored tab's id.
     */
    public String tabId = "all";

    public View[] tabLayouts;
    public TextView[] tabTexts;
    public TextView msgPointView;
    public TextView contactPointView;
    public TextView appPointView;
    public ImageView selfPointView;

    /**
     * One slot per tab constant; a slot stays null for the message tab and for any tab
     * createTabFragment gives no fragment, whose button is then hidden.
     */
    public Fragment[] fragments = new Fragment[5];
    public int currentTab = TAB_MESSAGE;

    public boolean isFromLogin;
    /**
     * An AV command from a push click; handed to the app's call handling on the next resume.
     */
    public String avData;

    /**
     * The kick-out broadcast of QDIMService. Code 810 with desc 12 (a device logged out by this
     * one) leaves the login in place, so only a cleared login leads back to the login screen.
     */
    public BroadcastReceiver loginOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's extras are not read; only the login state at delivery decides.
            if (!QDLoginInfo.getInstance().isLogin()) {
                toLoginScreen();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initTitleView();
        tvTitleBack.setVisibility(View.GONE);
        tvTitleName.setText(R.string.main_tab_msg);
        // the conversation list's "+": the add menu with scan, the self chat and the mass message
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.mipmap.ic_add);
        ivTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add menu belongs to the contacts fragment; when that tab has no fragment the
                // tap does nothing.
                if (fragments[TAB_CONTACT] != null) {
                    ((QDContactFragment) fragments[TAB_CONTACT]).showAddPopupMenu(v, false);
                }
            }
        });

        // Read before initBottomTabs, because createTabFragment passes it to the work fragment.
        isFromLogin = getIntent().getBooleanExtra("isFromLogin", false);

        // The message views must exist first: initBottomTabs ends with selectTab, which sets
        // messageLayout's visibility.
        initMessageTab();
        initBottomTabs(savedInstanceState);

        // The login-out and session managers take one callback through setCallBack, which
        // onDestroy clears only while it is still this screen; the other three are added here and
        // removed there.
        QDLoginOutCallBackManager.getInstance().setCallBack(this);
        QDMessageCallBackManager.getInstance().addCallBack(this);
        QDSessionCallBackManager.getInstance().setCallBack(this);
        QDTabUpdateCallBackManager.getInstance().addCallBack(this);
        QDCircleCallBackManager.getInstance().addCallBack(this);
        IntentFilter filter = new IntentFilter("com.qtc.loginOut");
        // From Android 13 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED, so
        // broadcasts from other apps do not reach it; older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(loginOutReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(loginOutReceiver, filter);
        }
        // the background punch, mail and calendar polling of the logged-in user
        startService(new Intent(this, SignService.class));

        // The splash screen does not log in: opened offline, this screen logs in again with the
        // stored token once the service is bound.
        if (!isFromLogin && !QDClient.getInstance().isOnline()) {
            new ServiceWaitThread().start();
        } else {
            // From the login screen or when already online, offline messages are fetched now;
            // after the token login they are fetched in onComplete.
            QDClient.getInstance().fetchOfflineMessage();
        }

        // Handled last, once views, fragments and listeners are in place for selectTab and
        // openChat.
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent from now on.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume so changes made while another screen was in front, such as
        // messages read in a chat, show in the list and badges.
        refreshSessions();
        updateCirclePoint();
        if (!TextUtils.isEmpty(avData)) {
            QDAVCmd cmd = QDGson.getGson().fromJson(QDUtil.decodeString(avData), QDAVCmd.class);
            // Cleared before use, so a later resume never repeats the call, even when the text
            // does not parse to a command.
            avData = null;
            if (cmd != null) {
                ((QDApplication) getApplication()).onAvCall(cmd);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only while still this screen, so a registration made by a newer main screen is
        // left in place.
        if (QDLoginOutCallBackManager.getInstance().getCallBack() == this) {
            QDLoginOutCallBackManager.getInstance().setCallBack(null);
        }
        if (QDSessionCallBackManager.getInstance().callBack == this) {
            QDSessionCallBackManager.getInstance().setCallBack(null);
        }
        QDMessageCallBackManager.getInstance().removeCallBack(this);
        QDTabUpdateCallBackManager.getInstance().removeCallBack(this);
        QDCircleCallBackManager.getInstance().removeCallBack(this);
        // The token login in ServiceWaitThread passes this screen to QDClient.login, so it may sit
        // among the login listeners too.
        QDLoginCallBackManager.getInstance().removeCallBack(this);
        unregisterReceiver(loginOutReceiver);
    }

    /**
     * Extras from the login, the splash screen, shortcuts, push clicks and web pages: info picks
     * the tab, webUrl opens a page, cid/ctype open a chat and avdata an incoming call.
     */
    public final void handleIntent(Intent intent) {
        String info = intent.getStringExtra("info");
        // Any other info value, or none, keeps the current tab.
        if (TextUtils.equals(info, "conversationList")) {
            selectTab(TAB_MESSAGE);
        } else if (TextUtils.equals(info, "addressList")) {
            selectTab(TAB_CONTACT);
        }

        String webUrl = intent.getStringExtra("webUrl");
        if (!TextUtils.isEmpty(webUrl)) {
            Intent webIntent = new Intent(context, QDWebActivity.class);
            webIntent.putExtra("webUrl", webUrl);
            startActivity(webIntent);
        }

        // ctype 0 is a person and 1 a group.
        String cid = intent.getStringExtra("cid");
        String ctype = intent.getStringExtra("ctype");
        // The name falls back from the stored session to the group or user record and finally to
        // the raw cid with an empty icon; any ctype other than "1", including none, opens a person
        // chat.
        if (!TextUtils.isEmpty(cid)) {
            boolean isGroup = TextUtils.equals(ctype, "1");
            String name = cid;
            String icon = "";
            QDSession session = QDSessionDao.getInstance().getSessionById(cid);
            if (session != null) {
                name = session.getName();
                icon = session.getIcon();
            } else if (isGroup) {
                QDGroup group = QDGroupDao.getInstance().getGroupById(cid);
                if (group != null) {
                    name = group.getName();
                    icon = group.getIcon();
                }
            } else {
                QDUser user = QDUserDao.getInstance().getUserById(cid);
                if (user != null) {
                    name = user.getName();
                    icon = user.getAvatar();
                }
            }
            openChat(isGroup ? QDSession.TYPE_GROUP : QDSession.TYPE_PERSON, cid, name, icon);
        }

        // Overwritten by every handled intent, so one without avdata drops a command still waiting
        // for a resume.
        avData = intent.getStringExtra("avdata");
    }

    // ------------------------------------------------------------------ message tab

    public final void initMessageTab() {
        messageLayout = findViewById(R.id.layout_message);
        tabGridView = findViewById(R.id.gv_tab);
        sessionListView = findViewById(R.id.lv_session);
        emptyView = findViewById(R.id.tv_empty);
        // The list switches to emptyView whenever the adapter has no rows, e.g. when the chosen
        // tab matches no session.
        sessionListView.setEmptyView(emptyView);

        mainAdapter = new QDMainAdapter(context);
        tabGridView.setAdapter(mainAdapter);
        sessionAdapter = new SessionAdapter(context, 0);
        sessionListView.setAdapter(sessionAdapter);
        initTabs();

        tabGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tab tap only changes the filter; the tab list itself is not reloaded.
                tabId = mainAdapter.getItem(position).getId();
                refreshSessions();
            }
        });

        sessionListView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's session supplies type, id, name and icon, so the chat opens
                // without another lookup.
                QDSession session = sessionAdapter.getItem(position);
                openChat(session.getType(), session.getId(), session.getName(), session.getIcon());
            }
        });
    }

    /**
     * "All" first, then the stored tabs switched on in the tab manager ("top", "unread" or
     * session groups).
     */
    public final void initTabs() {
        // Rebuilt from scratch on every call, with the built-in "all" tab always first at position
        // 0.
        tabs = new ArrayList<>();
        QDTabEntity all = new QDTabEntity();
        all.setId("all");
        all.setName(getString(R.string.main_tab_msg));
        tabs.add(all);
        tabs.addAll(QDTabDao.getInstance().getTabListByStatus(1));
        boolean found = false;
        for (QDTabEntity tab : tabs) {
            found |= TextUtils.equals(tab.getId(), tabId);
        }
        // If the chosen tab was removed or switched off, the filter falls back to "all"; otherwise
        // refreshSessions would match no tab and show an empty list.
        if (!found) {
            tabId = "all";
        }
        // The tab grid shows only when at least one stored tab joins "All".
        tabGridView.setVisibility(tabs.size() > 1 ? View.VISIBLE : View.GONE);
        mainAdapter.setTabs(tabs);
    }

    /**
     * Reloads the conversations of the chosen tab, the tabs' unread counts and the message tab's
     * badge.
     */
    public final void refreshSessions() {
        // Every call rereads all sessions and walks them once per tab, so nothing is cached
        // between refreshes.
        List<QDSession> all = QDSessionDao.getInstance().getAllSession();
        Map<String, Integer> counts = new HashMap<>();
        List<QDSession> shown = new ArrayList<>();
        int total = 0;
        for (QDSession session : all) {
            // The bottom badge sums every session's points whichever tab is chosen: sessions with
            // 2, 0 and 5 points give 7, the "unread" tab also shows 7, and "top" counts only the
            // pinned ones.
            total += session.getPoint();
        }
        for (QDTabEntity tab : tabs) {
            int count = 0;
            for (QDSession session : all) {
                if (inTab(tab, session)) {
                    count += session.getPoint();
                    // Only the chosen tab fills the visible list, keeping the order getAllSession
                    // returns.
                    if (TextUtils.equals(tab.getId(), tabId)) {
                        shown.add(session);
                    }
                }
            }
            // A session in several tabs adds its points to each of them.
            counts.put(tab.getId(), count);
        }
        sessionAdapter.setSessions(shown);
        mainAdapter.setBadgeCounts(counts);
        setPoint(msgPointView, total);
    }

    public final boolean inTab(QDTabEntity tab, QDSession session) {
        // The built-in ids are checked before chat-id lists, so a stored tab with id "top" or
        // "unread" gets the built-in rule.
        if (TextUtils.equals(tab.getId(), "all")) {
            return true;
        }
        if (TextUtils.equals(tab.getId(), "top")) {
            return session.getIsTop() == QDSession.SWITCH_ON;
        }
        if (TextUtils.equals(tab.getId(), "unread")) {
            return session.getPoint() > 0;
        }
        return tab.getChatIdList().contains(session.getId());
    }

    /**
     * Opens a conversation as the other screens do: chatId, chatName and chatAvatar to the person
     * or group chat, chatId and chatName to an app's chat, accId and title to an official
     * account.
     */
    public final void openChat(int type, String id, String name, String icon) {
        Intent intent = new Intent();
        // An official account also gets accId and title; an unrecognised type opens a person chat.
        if (type == QDSession.TYPE_GROUP) {
            intent.setClass(context, QDGroupChatActivity.class);
        } else if (type == QDSession.TYPE_APP) {
            intent.setClass(context, QDAppChatActivity.class);
        } else if (type == QDSession.TYPE_NEWS) {
            intent.setClass(context, QDAccChatActivity.class);
            intent.putExtra("accId", id);
            intent.putExtra("title", name);
        } else {
            intent.setClass(context, QDPersonChatActivity.class);
        }
        // These three extras go with every type, official accounts included.
        intent.putExtra("chatId", id);
        intent.putExtra("chatName", name);
        intent.putExtra("chatAvatar", icon);
        startActivity(intent);
    }

    // ------------------------------------------------------------------ bottom tabs

    public final void initBottomTabs(Bundle savedInstanceState) {
        tabLayouts = new View[]{findViewById(R.id.layout_tab_msg), findViewById(R.id.layout_tab_contact),
                findViewById(R.id.layout_tab_work), findViewById(R.id.layout_tab_app), findViewById(R.id.layout_tab_self)};
        tabTexts = new TextView[]{findViewById(R.id.tv_tab_msg), findViewById(R.id.tv_tab_contact),
                findViewById(R.id.tv_tab_work), findViewById(R.id.tv_tab_app), findViewById(R.id.tv_tab_self)};
        msgPointView = findViewById(R.id.tv_msg_point);
        contactPointView = findViewById(R.id.tv_contact_point);
        appPointView = findViewById(R.id.tv_app_point);
        selfPointView = findViewById(R.id.iv_self_point);

        // Every hosted tab's fragment is added once and hidden; a tab switch shows one and hides
        // the rest. A recreated screen finds its fragments again by tag.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Starts at TAB_CONTACT, as the message tab has no fragment.
        for (int i = TAB_CONTACT; i <= TAB_SELF; i++) {
            Fragment fragment = savedInstanceState == null ? null
                    : getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (fragment == null) {
                fragment = createTabFragment(i);
                if (fragment != null) {
                    transaction.add(R.id.layout_content, fragment, "tab" + i);
                }
            }
            if (fragment != null) {
                // Restored fragments are hidden as well, so none shows until selectTab picks one.
                transaction.hide(fragment);
            }
            fragments[i] = fragment;
            tabLayouts[i].setVisibility(fragment == null ? View.GONE : View.VISIBLE);
        }
        // commitNow attaches the fragments at once, before selectTab below starts a transaction
        // that shows or hides them.
        transaction.commitNow();

        for (int i = TAB_MESSAGE; i <= TAB_SELF; i++) {
            // A final copy per pass, so each listener keeps its own tab number.
            final int tab = i;
            tabLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
        }
        // Always opens on messages; handleIntent may switch the tab afterwards.
        selectTab(TAB_MESSAGE);
    }

    /**
     * The fragment of a bottom tab; the message tab is this screen's own list. The contacts
     * (QDContactFragment.newInstance()), work (QDWorkFragment.newInstance(isFromLogin)), apps
     * (QDAppTestFragment.newInstance()) and self (QDSelfFragment.newInstance()) tabs are created
     * here.
     */
    public Fragment createTabFragment(int tab) {
        if (tab == TAB_CONTACT) return QDContactFragment.newInstance();
        if (tab == TAB_WORK) return QDWorkFragment.newInstance(isFromLogin);
        if (tab == TAB_APP) return QDAppTestFragment.newInstance();
        if (tab == TAB_SELF) return QDSelfFragment.newInstance();
        return null;
    }

    public final void selectTab(int tab) {
        // A tab with no fragment is ignored and the current tab stays; the message tab is always
        // allowed.
        if (tab != TAB_MESSAGE && fragments[tab] == null) {
            return;
        }
        currentTab = tab;
        messageLayout.setVisibility(tab == TAB_MESSAGE ? View.VISIBLE : View.GONE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = TAB_CONTACT; i <= TAB_SELF; i++) {
            if (fragments[i] != null) {
                if (i == tab) {
                    transaction.show(fragments[i]);
                } else {
                    transaction.hide(fragments[i]);
                }
            }
        }
        // selectTab can run from handleIntent after onNewIntent, possibly once state is saved,
        // where commit() would throw IllegalStateException.
        transaction.commitAllowingStateLoss();
        for (int i = TAB_MESSAGE; i <= TAB_SELF; i++) {
            // The chosen tab's text turns blue and the rest gray, including tabs whose button is
            // hidden.
            tabTexts[i].setTextColor(getColor(i == tab ? R.color.colorMainBlue : R.color.colorTextGray));
        }
    }

    public final void setPoint(TextView pointView, int count) {
        if (count <= 0) {
            pointView.setVisibility(View.GONE);
        } else {
            pointView.setVisibility(View.VISIBLE);
            // Counts above 99 show as "99+", e.g. 150; zero or less hides the badge.
            pointView.setText(count > 99 ? "99+" : String.valueOf(count));
        }
    }

    /**
     * Unread friend applications, from the contacts tab.
     */
    public void setContactPoint(int count) {
        setPoint(contactPointView, count);
    }

    /**
     * Unread app messages, from the apps tab.
     */
    public void setAppPoint(int count) {
        setPoint(appPointView, count);
    }

    /**
     * The self tab's dot shows while a circle notice is unread.
     */
    public void updateCirclePoint() {
        // The dot follows whether any unread circle message exists, not how many.
        QDMessage message = QDMessageDao.getInstance().getLastUnreadCircleMessage();
        selfPointView.setVisibility(message != null ? View.VISIBLE : View.GONE);
    }

    // ------------------------------------------------------------------ login, logout, kick-out

    /**
     * Waits until the client service is bound, then logs in on the main thread.
     */
    private class ServiceWaitThread extends Thread {
        @Override
        public void run() {
            // Polls every 30 ms until the service is bound; an interruption is printed and the
            // polling goes on.
            while (QDClient.getInstance().getService() == null) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The login itself is posted to the main thread through the base class's handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the screen may be closing or the client already online
                    // after the wait.
                    if (!isFinishing() && !QDClient.getInstance().isOnline()) {
                        setOption();
                        // Logs in with the stored account and login token in place of a password,
                        // with this screen as the callback.
                        QDClient.getInstance().login(QDLoginInfo.getInstance().getAccount(),
                                QDLoginInfo.getInstance().getLoginToken(), QDMainActivity.this);
                    }
                }
            });
        }
    }

    public final void toLoginScreen() {
        // Once the screen is finishing, further logout or kick-out signals, such as the broadcast
        // and onKickOut together, do nothing.
        if (!isFinishing()) {
            toLoginActivity();
        }
    }

    @Override
    public void onKickOut(int errCode) {
        // The kick-out toast shows even if the screen is already finishing; only the navigation is
        // guarded.
        QDUtil.showToast(context, R.string.kick_out);
        toLoginScreen();
    }

    @Override
    public void onLoginOut() {
        toLoginScreen();
    }

    /**
     * Logged in (again): the messages that came while offline are fetched.
     */
    @Override
    public void onComplete() {
        QDClient.getInstance().fetchOfflineMessage();
        refreshSessions();
    }

    @Override
    public void onLoginFailed(int errorId, String errorMsg) {
        // A failed token login only shows the mapped error; the screen stays and its data stays as
        // stored.
        QDUtil.showToast(context, FileUtils.getErrorText(context, errorId));
    }

    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onLostConnect() {
    }

    @Override
    public void onProcess(String s) {
    }

    // ------------------------------------------------------------------ data changes

    @Override
    public void onRefresh() {
        // The session manager's refresh; the list is rebuilt as for a new message.
        refreshSessions();
    }

    @Override
    public void onTabUpdate() {
        // Tabs are rebuilt first, so refreshSessions counts with the current set and a possibly
        // reset tabId.
        initTabs();
        refreshSessions();
    }

    @Override
    public void onCircleReceive() {
        updateCirclePoint();
    }

    @Override
    public void onReceiveMsg(List<QDMessage> msgList, String account) {
        refreshSessions();
    }

    @Override
    public void onMessageClear() {
        refreshSessions();
    }

    @Override
    public void onDeleteMessage(String account, String itemId) {
        refreshSessions();
    }

    @Override
    public void onMessageCanceled(String account, String itemId) {
        refreshSessions();
    }

    @Override
    public void onMessageRead(String itemId, long sessionId) {
        refreshSessions();
    }

    @Override
    public void onMessageSetTopOrUnTop(String account) {
        refreshSessions();
    }

    /**
     * These message events leave the list and badges as they are.
     */
    @Override
    public void onCmdMessageRead(String cmdType, String cmdData) {
    }

    @Override
    public void onMessageConfirmed(String itemId) {
    }

    @Override
    public void onSecretMessageRead(String itemId, long sessionId) {
    }
}
