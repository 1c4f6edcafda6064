/*
 * Backs a ListView of chat messages with an ordered message list and a parallel list of message
 * ids, which are used for de-duplication and for finding a message's index. getItemViewType picks
 * one of three row layouts for each position: sent bubble, received bubble or centred notice.
 * Notify messages become spannable text with clickable user, file and detail links parsed from
 * their JSON content, and revoked messages may get a re-edit link. Other messages get a time,
 * avatar, name, status and a body view that is cached per message id. In secret mode, read
 * messages count down 30 seconds and are then removed.
 */
package com.qd.teamwork.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.bean.QDGroupMember;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.database.QDGroupDao;
import com.eldanix.base.database.QDGroupMemberDao;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDAtClickSpan;
import com.eldanix.base.util.QDStringUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDChatActivity;
import com.qd.teamwork.activity.QDGroupChatActivity;
import com.qd.teamwork.activity.QDGroupMemberListActivity;
import com.qd.teamwork.activity.QDUserDetailActivity;
import com.qd.teamwork.activity.QDReadStatusActivity;
import com.qd.teamwork.view.countdownview.CountdownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.ChatMessageViews;
import unnamed.ChatViewHolder;
import unnamed.DateUtils;
import unnamed.FileLinkSpan;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.MultiClickListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Row view types are 0 for sent, 1 for received and 2 for notice rows, which cover notify, cancel
 * and folder messages. Click handlers cast context to QDChatActivity, so the adapter is expected
 * to live inside one.
 */
public class QDChatAdapter extends BaseAdapter {
    /**
     * Index-aligned with messageIds: position i in the list is messages.get(i), and its id sits at
     * messageIds.get(i).
     */
    public List<QDMessage> messages;
    /**
     * Checked with contains before every insert so that a message id is shown at most once;
     * lookups are linear scans.
     */
    public List<String> messageIds;
    /**
     * Parallel to selectedMessages; removeSelected removes the same index from both lists, so the
     * two must be appended together through selectMessage.
     */
    public List<String> selectedMsgIds;
    public List<QDMessage> selectedMessages;
    public Context context;
    /**
     * 0 hides the selection boxes on every row, and any other value shows them.
     */
    public int selectMode;

    /**
     * Defaults to true; the constructor turns it off when the login config sets
     * disable_showreadstatus to 1.
     */
    public boolean showReadStatus;
    /**
     * Passed unchanged to ChatMessageViews.buildCiteTextItem when text bodies are built.
     */
    public int httpLinkMode = 0; //1 表示开启了 enable_httplinkopen

    /**
     * Keyed by sender account; a non-empty alias replaces the sender name in group rows.
     */
    public Map<String, String> nameAliases;
    /**
     * Keyed by sender account; the value is handed to ImageLoader as the icon for group senders
     * who are not robots.
     */
    public Map<String, String> iconMap;

    // key=messageId value=item content view
    public Map<String, View> viewCache;

    /**
     * Icon passed to ImageLoader for the other party in a single chat.
     */
    public String defaultIcon;

    // 是否是密聊模式
    public boolean secretMode;

    public int userRole; // 当前登录用户在群组中的角色，只有群聊的时候才使用

    /**
     * Read inside the user-span click handler at click time, so the permission check uses the
     * current value rather than the message's own group id.
     */
    public String groupId; // 仅群聊时使用，点击成员名称时用于权限判断

    /**
     * Creates every collection up front so that the mutators never meet a null list, then reads
     * optional display switches from the login config.
     */
    public QDChatAdapter(Context context) {
        this.context = context;
        viewCache = new HashMap<>();
        messages = new ArrayList<>();
        messageIds = new ArrayList();
        nameAliases = new HashMap<>();
        iconMap = new HashMap<>();
        selectedMsgIds = new ArrayList<>();
        selectedMessages = new ArrayList<>();
        // revokedIds is declared further down, but it must be created here because
        // bindRevokedMessage and processRevokedTimeouts use it without null checks.
        revokedIds = new ArrayList<>();

        showReadStatus = true;
        // The config is a JSON object whose client_ext entry is itself a JSON string, so it is
        // parsed a second time to reach the switches.
        String config = QDLoginInfo.getInstance().getConfig();
        if (!TextUtils.isEmpty(config)) {
            JsonObject configObj = QDGson.getGson().fromJson(config, JsonObject.class);
            if (configObj.has("client_ext")) {
                JsonObject extObj = QDGson.getGson().fromJson(configObj.get("client_ext").getAsString(), JsonObject.class);
                if (extObj.has("disable_showreadstatus")) {
                    // Only the exact value 1 disables read status; a missing key or any other
                    // value keeps the default of true.
                    if (extObj.get("disable_showreadstatus").getAsInt() == 1) {
                        showReadStatus = false;
                    }
                }
                if(extObj.has("enable_httplinkopen")){
                    // As with the read-status switch, only 1 enables the link mode; otherwise
                    // httpLinkMode stays 0.
                    if (extObj.get("enable_httplinkopen").getAsInt() == 1) {
                        httpLinkMode = 1;
                    }
                }
            }
        }
    }

    public int findMessageIndex(String messageId) {
        // Returns -1 when the id is not in the list.
        return messageIds.indexOf(messageId);
    }

    public boolean isLastMessage(String messageId) {
        // An unknown id gives -1, which equals getCount() - 1 only when the list is empty, so the
        // method then reports true for any id.
        int lastMessageIndex = messageIds.indexOf(messageId);
        if (lastMessageIndex == getCount() - 1) {
            return true;
        }
        return false;
    }

    /**
     * 销毁消息后，需要重新设置变量
     *
     * @param msgList 被销毁后剩余的消息
     */
    public void resetMessages(List<QDMessage> msgList) {
        // Rebuilds both lists from scratch, keeping the first copy of any id that appears more
        // than once in msgList.
        messages.clear();
        messageIds.clear();

        for (QDMessage msg : msgList) {
            if (!messageIds.contains(msg.getMsgId())) {
                messageIds.add(msg.getMsgId());
                messages.add(msg);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Decides whether a secret-mode message has passed its 30-second lifetime. Only sent messages
     * with status 3 and received messages marked read can expire; every other message returns
     * false.
     */
    public final boolean isMessageExpired(QDMessage msg) {
        int msgDirection = msg.getDirection();
        long nowTimestamp = System.currentTimeMillis();
        if (msgDirection == 0 && msg.getStatus() == 3) {
            // extData1 holds the read time multiplied by 1000, as written by appendAsRead, so
            // dividing by 1000 gives milliseconds comparable with currentTimeMillis.
            long sendTimestamp = QDStringUtil.strToLong(msg.getExtData1()) / 1000;
            if (sendTimestamp == 0) {
                // With no stored read time, it falls back to the creation time scaled by 1000 and
                // corrected by the login time offset, the same scaling bindMessage uses.
                long differentialTime = QDLoginInfo.getInstance().getOffsetTime();
                sendTimestamp = msg.getCreateTime() / 1000 - differentialTime;
            }

            // Remaining seconds are 30 minus whole elapsed seconds. For example, read 31,400 ms
            // ago gives 30 - 31 = -1, so the message is expired; read 12,000 ms ago gives 18
            // seconds left.
            int diffEndTime = 30 - (int) ((nowTimestamp - sendTimestamp) / 1000);
            if (diffEndTime <= 0) {
                return true;
            }

        } else if (msgDirection == 1 && msg.getIsRead() == 1) {
            // Received messages have no fallback; an empty or zero extData1 counts from time zero
            // and therefore comes out expired.
            long receviedTimeCount = QDStringUtil.strToLong(msg.getExtData1()) / 1000;
            int diffEndTime = 30 - (int) ((nowTimestamp - receviedTimeCount) / 1000);

            if (diffEndTime <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cached body views are shared across recycled rows, and a View can have only one parent. The
     * child is first detached by clearing whatever container still holds it, then added to this
     * row's container.
     */
    public final void attachView(FrameLayout parent, View child) {
        parent.removeAllViews();

        ViewParent oldParent = child.getParent();
        if (oldParent != null) {
            ((ViewGroup) oldParent).removeAllViews();
        }
        parent.addView(child);
    }

    /**
     * Writes the member-list prefix, appends one clickable name per member, and, when a group id
     * is given, adds an ellipsis and a "see more" link that opens the group member list.
     */
    public final void showMemberInfo(String userInfo, TextView tv, final String groupId) {
        tv.setText(R.string.other_member_info);
        List<QDAtClickSpan> atSpans = parseUserSpans(userInfo, tv);

        if (!TextUtils.isEmpty(groupId)) {
            tv.append("... ...");

            String clickStr = context.getString(R.string.see_more);
            QDAtClickSpan atSpan = new QDAtClickSpan(context.getResources().getColor(R.color.colorBlue), "", "", new QDAtClickSpan.OnAtClickListener() {
                @Override
                public void onClick(String userId, String userName) {
                    Intent intent = new Intent(context, QDGroupMemberListActivity.class);
                    intent.putExtra("groupId", groupId);
                    context.startActivity(intent);
                }
            });
            // The offset is read before the append, so the span covers exactly the text appended
            // next.
            atSpan.setStartIndex(tv.getText().length());
            atSpan.setLength(clickStr.length());

            tv.append(clickStr);
            atSpans.add(atSpan);
        }

        // The spans only record offsets; they are attached here in one pass, once all the text
        // they refer to has been appended.
        applySpanList(tv, atSpans);
    }

    /**
     * Appends the "view detail" text to tv and returns a span covering it; the caller must still
     * pass it to applySpan. A click opens the server detail page for gid through
     * FileUtils.openUrl.
     */
    public final QDAtClickSpan createDetailLinkSpan(TextView tv, String gid) {
        String detailText = context.getString(R.string.view_detail);
        QDAtClickSpan detailLink = new QDAtClickSpan(context.getResources().getColor(R.color.colorBlue), "", "", new QDAtClickSpan.OnAtClickListener() {
            @Override
            public void onClick(String userId, String userName) {
                FileUtils.openUrl(context, FileUtils.getBaseUrl() + "/addon_jielong/index/detail?token=[token]&id=" + gid);
            }
        });

        // The start index is taken before the text is appended, matching the pattern used by the
        // other span builders.
        detailLink.setStartIndex(tv.getText().length());
        detailLink.setLength(detailText.length());
        tv.append(detailText);
        return detailLink;
    }

    /**
     * Renders the notice for group creation or joining when the current user is involved.
     * memberinfo holds "id;name" entries joined by "|".
     */
    public final void handleGroupJoin(JsonObject notifyJson, TextView tv, TextView userInfoTv, QDMessage msg) {
        if (notifyJson.has("memberinfo")) {
            String userInfo = notifyJson.get("memberinfo").getAsString();

            if (notifyJson.get("optype").getAsString().equalsIgnoreCase("group_create")) {
                boolean isMsgSelf = false;

                // A single member has no "|" separator, so that case compares the one entry
                // directly; ids are matched case-insensitively on the first field.
                if (userInfo.contains("|")) {
                    for (String info : userInfo.split("\\|")) {
                        if (info.split(";")[0].equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                            isMsgSelf = true;
                            break;
                        }
                    }
                } else {
                    if (userInfo.split(";")[0].equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                        isMsgSelf = true;
                    }
                }

                /*
                 * 当前用户不在成员列表中时，只展示 xx 创建了群组
                 */
                if (!isMsgSelf) {
                    // contentView was cleared by bindNotifyMessage, so the creator's name is
                    // appended at offset 0 and the span applied after the sentence still points at
                    // it.
                    QDAtClickSpan atInviteSpan = createUserSpan(notifyJson.get("operaid").getAsString(), notifyJson.get("operaname").getAsString(), tv);
                    tv.append(context.getString(R.string.somebody_create_group, notifyJson.get("name").getAsString()));
                    applySpan(tv, atInviteSpan);
                    return;
                }
            }
            // setText resets the text, so the inviter span created next starts right after the
            // "have been" prefix.
            tv.setText(R.string.have_been);
            if (notifyJson.has("operaid")) {
                QDAtClickSpan atInviteSpan = createUserSpan(notifyJson.get("operaid").getAsString(), notifyJson.get("operaname").getAsString(), tv);
                applySpan(tv, atInviteSpan);
            }
            tv.append(context.getString(R.string.pull_into_group, notifyJson.get("name").getAsString()));
            userInfoTv.setVisibility(View.VISIBLE);

            // The list gets a "see more" link to the full member list only above 11 users; for
            // example, user_count 12 passes the group id and 11 passes an empty string, which
            // suppresses the link.
            if (notifyJson.get("user_count").getAsInt() > 11) {
                showMemberInfo(userInfo, userInfoTv, notifyJson.get("id").getAsString());
            } else {
                showMemberInfo(userInfo, userInfoTv, "");
            }

        } else {
            // Without memberinfo there is nothing to link, so the message subject is shown as
            // plain text.
            tv.setText(msg.getSubject());
        }
    }

    @SuppressLint("StringFormatMatches")
    public final void bindNotifyMessage(final QDMessage message, final ChatViewHolder holder) {
        holder.extraView.setVisibility(View.GONE);
        // contentView is made visible again because a recycled row may have hidden it in the
        // group_userleave branch.
        holder.contentView.setVisibility(View.VISIBLE);
        String notifyMsg = message.getContent();
        if (TextUtils.isEmpty(notifyMsg)) {
            holder.contentView.setText(message.getSubject());
        } else {
            // ClickableSpans receive taps only when the TextView uses LinkMovementMethod, so both
            // text views are switched over before any spans are attached.
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.extraView.setMovementMethod(LinkMovementMethod.getInstance());
            JsonElement element = QDGson.getGson().fromJson(notifyMsg, JsonElement.class);
            // Clearing the text puts any span built by appending first, such as the
            // group_sharefile creator link, at offset 0.
            holder.contentView.setText("");
            if (element.isJsonObject()) {
                JsonObject notifyJson = element.getAsJsonObject();
                if (notifyJson.has("optype")) {
                    String opType = notifyJson.get("optype").getAsString();
                    if (opType.equalsIgnoreCase("shake")) {
                        if (message.getDirection() == 0) {
                            holder.contentView.setText(R.string.self_send_shake);
                        } else {
                            holder.contentView.setText(message.getSenderName() + context.getString(R.string.send_shake));
                        }
                    } else if (opType.equalsIgnoreCase("group_joinuser")) {
                        // This is a substring test on the raw userinfo string, not a parse. When
                        // the current user's id appears, the full join rendering with the member
                        // list is used.
                        if (notifyJson.get("userinfo").getAsString().contains(QDLoginInfo.getInstance().getUserId())) {
                            handleGroupJoin(notifyJson, holder.contentView, holder.extraView, message);
                        } else {
                            // When the current user did the inviting, the notice reads as a
                            // self-invite followed by the invited members.
                            if (notifyJson.get("operaid").getAsString().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                                /*
                                 * 仅自己邀请的
                                 */
                                holder.contentView.setText(context.getString(R.string.self_has_invite));
                                appendWithUserInfo(notifyJson, holder.contentView, context.getString(R.string.join_group1));

                            } else {
                                // The inviter span is measured against the still-empty text (start
                                // 0, length of operaname). setText then replaces the text with the
                                // formatted invite string, and the span ends up covering its first
                                // operaname-length characters.
                                QDAtClickSpan atInviteSpan = createUserSpan(notifyJson.get("operaid").getAsString(), notifyJson.get("operaname").getAsString(), holder.contentView);
                                String inviteStr2 = notifyJson.get("operaname").getAsString();
                                holder.contentView.setText(context.getString(R.string.somebody_invite, inviteStr2));
                                appendWithUserInfoAndSpan(notifyJson, holder.contentView, context.getString(R.string.join_group), atInviteSpan);
                            }
                        }

                    } else if (opType.equalsIgnoreCase("group_create")) {
                        // When the creator is the current user, a plain sentence is shown;
                        // otherwise the member-aware join rendering decides what the current user
                        // sees.
                        if (notifyJson.get("owner").getAsString().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                            holder.contentView.setText(context.getString(R.string.self_create_group, notifyJson.get("name").getAsString()));
                        } else {
                            handleGroupJoin(notifyJson, holder.contentView, holder.extraView, message);
                        }

                    } else if (opType.equalsIgnoreCase("group_setmanager")) {
                        // Role 1 produces the "set as manager" wording; any other role value
                        // produces the "cancel manager" wording.
                        if (notifyJson.get("role").getAsInt() == 1) {
                            appendWithUserInfo(notifyJson, holder.contentView, context.getString(R.string.set_manager));
                        } else {
                            appendWithUserInfo(notifyJson, holder.contentView, context.getString(R.string.cancel_manager));
                        }
                    } else if (opType.equalsIgnoreCase("group_changeowner")) {
                        String userId = notifyJson.get("owner").getAsString();
                        // The new owner is looked up in the local member table; if the lookup
                        // finds no member, the subject is shown instead of a link.
                        QDGroupMember member = QDGroupMemberDao.getInstance().getMemberByGroupIdAndAccount(notifyJson.get("id").getAsString(), userId);
                        if (member == null) {
                            holder.contentView.setText(message.getSubject());
                        } else {
                            holder.contentView.setText(context.getString(R.string.change_owner));
                            QDAtClickSpan atOwnerSpan = createUserSpan(member.getAccount(), member.getName(), holder.contentView);
                            applySpan(holder.contentView, atOwnerSpan);
                        }
                    } else if (opType.equalsIgnoreCase("group_sharefile")) {
                        // A missing is_folder key leaves fileType at 0, so the file wording is
                        // used.
                        int fileType = 0; //0表示是文件，1表示是目录

                        if (notifyJson.has("is_folder"))
                            fileType = notifyJson.get("is_folder").getAsInt();

                        // The creator link is appended at offset 0, then the verb, then the file
                        // name by createFileSpan; applySpans attaches both spans in one pass.
                        QDAtClickSpan atCreateSpan = createUserSpan(notifyJson.get("create_uid").getAsString(), notifyJson.get("create_uname").getAsString(), holder.contentView);
                        if (fileType == 0)
                            holder.contentView.append(context.getString(R.string.upload_group_file));
                        else
                            holder.contentView.append(context.getString(R.string.upload_group_folder));

                        // A missing url stays as an empty string; the click handler passes only
                        // the file id to the activity.
                        String url = "";
                        if (notifyJson.has("url")) {
                            url = notifyJson.get("url").getAsString();
                        }

                        FileLinkSpan fileSpan = createFileSpan(notifyJson.get("file_id").getAsString(), url, notifyJson.get("file_name").getAsString(), holder.contentView);
                        applySpans(holder.contentView, atCreateSpan, fileSpan);

                    } else if (opType.equalsIgnoreCase("jielong_post")) {
                        // Defaults used when extData cannot be read: empty title, state 0 (not
                        // ended), and an empty gid unless update_msgid supplies one.
                        String title = "";
                        String gid = "";
                        int state = 0;
                        JsonObject extObj = QDGson.getGson().fromJson(message.getExtData(), JsonObject.class);
                        // Any exception while reaching data.subject, data.gid or data.status lands
                        // here, including a null extObj; values read before the failure are kept.
                        try {
                            title = extObj.get("data").getAsJsonObject().get("subject").getAsString();
                            gid = extObj.get("data").getAsJsonObject().get("gid").getAsString();
                            state = extObj.get("data").getAsJsonObject().get("status").getAsInt();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (extObj != null) {
                                if (extObj.has("update_msgid")) {
                                    gid = extObj.get("update_msgid").getAsString();
                                }
                            }
                        }

                        // State 1 shows the "ended" text; any other state shows the sender and
                        // title.
                        if (state == 1) {
                            String endStr = context.getString(R.string.succession_has_ended);
                            holder.contentView.setText(endStr);
                        } else {
                            String endStr = context.getString(R.string.had_succession_notice_text, message.getSenderName(), title);
                            holder.contentView.setText(endStr);
                        }

                        // The detail link is appended after the main sentence, so its offset is
                        // the sentence length.
                        QDAtClickSpan detailLink = createDetailLinkSpan(holder.contentView, gid);
                        applySpan(holder.contentView, detailLink);


                    } else if (opType.equalsIgnoreCase("group_removeuser")) {
                        // Without operaid the notice has no actor to link, so the subject is
                        // shown.
                        if (notifyJson.has("operaid")) {
                            if (notifyJson.get("operaid").getAsString().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                                // 自己踢自己 or 被踢
                                holder.contentView.setText(context.getString(R.string.self_has));
                                appendWithUserInfo(notifyJson, holder.contentView, context.getString(R.string.remove_group));
                            } else {
                                QDAtClickSpan atInviteSpan = createUserSpan(notifyJson.get("operaid").getAsString(), notifyJson.get("operaname").getAsString(), holder.contentView);
                                String inviteStr = notifyJson.get("operaname").getAsString();
                                holder.contentView.setText(context.getString(R.string.str_has, inviteStr));
                                appendWithUserInfoAndSpan(notifyJson, holder.contentView, context.getString(R.string.remove_group), atInviteSpan);
                            }
                        } else {
                            holder.contentView.setText(message.getSubject());
                        }
                    } else if (opType.equalsIgnoreCase("group_userleave")) {
                        // Only users whose role is 1 or 2 see "left the group" notices; for
                        // everyone else the row's text is hidden.
                        if (userRole == 1 || userRole == 2) {
                            appendWithUserInfo(notifyJson, holder.contentView, context.getString(R.string.have_exit_group));
                        } else {
                            holder.contentView.setVisibility(View.GONE);
                        }

                    } else if (opType.equalsIgnoreCase("wps_changeshowtip")) {
                        String userName;
                        // The sender is compared with the logged-in user id case-insensitively, so
                        // the user's own updates read with the "you" string.
                        if (message.getSenderAccount().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                            userName = context.getString(R.string.str_you);
                        } else {
                            userName = message.getSenderName();
                        }

                        String tips =
                                userName + context.getString(R.string.file_had_update) + " ";
                        holder.contentView.setText(tips);

                        // 加上一个文件链接
                        bindFileLink(holder.contentView, notifyJson);
                    } else if (opType.equalsIgnoreCase("avmeet_send")) {
                        // cmdname MeetReq shows that a call was started; any other cmdname shows
                        // the fixed "call ended" text.
                        if (notifyJson.get("cmdname").getAsString().equalsIgnoreCase("MeetReq")) {
                            holder.contentView.setText(message.getSenderName() + "发起了音视频通话");
                        } else {
                            holder.contentView.setText("音视频通话已经结束");
                        }

                    } else {
                        holder.contentView.setText(message.getSubject());
                    }
                } else {
                    holder.contentView.setText(message.getSubject());
                }
            } else {
                holder.contentView.setText(message.getSubject());
            }
        }
    }

    /**
     * Splits the list into surviving and expired messages. Expired ids are removed from messageIds
     * at once, asks the DAO to delete timed-out rows, and replaces the list after a 300 ms delay.
     */
    public void removeExpiredMessages() {
        if (messages == null || messages.size() == 0) {
            return;
        }
        // Survivors are collected into a separate list because removing from messages while the
        // for-each loop runs over it would throw ConcurrentModificationException.
        final List<QDMessage> tempQDMessages = new ArrayList<>();
        for (QDMessage message : messages) {
            if (!isMessageExpired(message)) {
                tempQDMessages.add(message);
            } else {
                messageIds.remove(message.getMsgId());
            }
        }


        QDMessageDao.getInstance().deleteMessageTimeOut();
        // 延迟用剩余的消息刷新列表
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // resetMessages rebuilds both lists from the survivors, which also realigns
                // messageIds with messages after the early id removals above.
                resetMessages(tempQDMessages);
                notifyDataSetChanged();
            }
        }, 300);
    }

    /**
     * FIFO queue of ids of self-revoked messages whose re-edit link is on screen; each entry gets
     * one refresh when its 5-minute window runs out.
     */
    public List<String> revokedIds;
    /**
     * Posted with a delay on a row's TextView by bindRevokedMessage; each run handles one queued
     * id.
     */
    public Runnable revokeTimeoutTask = new Runnable() {
        @Override
        public void run() {
            processRevokedTimeouts();
        }
    };

    /**
     * Takes the oldest queued id; if that message is still listed, it refreshes the list so the
     * re-edit link is re-evaluated, and if not, it moves on to the next id. The recursion stops at
     * an empty queue, so its depth is at most the queue size.
     */
    public final void processRevokedTimeouts() {
        if (revokedIds.size() == 0) {
            return;
        }

        String messageId = revokedIds.get(0);
        int index = messageIds.indexOf(messageId);

        revokedIds.remove(0);
        if (index == -1) {
            processRevokedTimeouts();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Shows a revoked notice. For the user's own message with text left, a clickable "re-edit"
     * link is added while fewer than 5 minutes have passed since cancelTime, and clicking it
     * returns the text and content to the activity's input.
     */
    public final void bindRevokedMessage(final QDMessage message, final ChatViewHolder holder) {
        holder.extraView.setVisibility(View.GONE);
        holder.contentView.setVisibility(View.VISIBLE);
        if (message.getDirection() == 0) {
            holder.contentView.setText(context.getResources().getString(R.string.self_revoke_msg));

            /*
             * 消息文本存在，则展示重新编辑
             */
            if (TextUtils.isEmpty(message.getText())) {
                return;
            }
            // The window is measured from the local cancel time that applyCancel sets with
            // currentTimeMillis.
            long currentTimestamp = System.currentTimeMillis();
            long cancelTimestamp = message.getCancelTime();
            long msgTime = currentTimestamp - cancelTimestamp;

            // Example: revoked 2 minutes ago gives msgTime 120,000 < 300,000, so the link is shown
            // and the refresh task fires in 180,000 ms.
            if (msgTime < (5 * 60 * 1000)) {
                // 判断消息是否为5分钟以内
                // 加入消息列表，之后在创建一个任务，让其到点后刷新

                revokedIds.add(message.getMsgId());

                // The comma and link are appended after the revoke sentence; the link is its own
                // SpannableString, so its span runs from 0 to its own length.
                holder.contentView.append(",");
                holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                SpannableString remsg = new SpannableString(context.getResources().getString(R.string.str_reedit));
                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        ((QDChatActivity) context).appendMessageText(message.getText(), message.getContent());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Drops the default underline and colours the link blue so it matches the
                        // other in-text links.
                        ds.setUnderlineText(false);
                        ds.setColor(context.getResources().getColor(R.color.colorBlue));
                    }
                };
                remsg.setSpan(clickSpan, 0, remsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.contentView.append(remsg);
                // Removing first keeps at most one pending revoke task on each TextView when a
                // recycled row is bound again.
                holder.contentView.removeCallbacks(revokeTimeoutTask);
                holder.contentView.postDelayed(revokeTimeoutTask, 5 * 60 * 1000 - msgTime);

            }

        } else {
            String senderName = message.getSenderName();
            // Other people's revokes only name the sender and never offer re-edit.
            holder.contentView.setText(String.format(context.getResources().getString(R.string.other_revoke_msg), senderName));
        }
    }

    /**
     * Shows the self-destruct countdown for a read secret message, computing the time left the
     * same way isMessageExpired does. When the time has already run out, it starts removing
     * expired messages straight away.
     */
    public final void bindCountdown(CountdownView countdownView, TextView destoryTv, final QDMessage msg) {
        int msgDirection = msg.getDirection();
        long nowTimestamp = System.currentTimeMillis();
        if (msgDirection == 0 && msg.getStatus() == 3) {
            /*
             * 仅在消息已读时，展示倒计时
             */
            countdownView.setVisibility(View.VISIBLE);
            destoryTv.setVisibility(View.VISIBLE);

            /*
             * 根据当前的时间减去已读时间计算得到剩余时间，倒计时只刷新到秒就够了，所以应该除去毫秒的
             * 部分
             */
            long sendTimestamp = QDStringUtil.strToLong(msg.getExtData1()) / 1000;
            if (sendTimestamp == 0) {
                long differentialTime = QDLoginInfo.getInstance().getOffsetTime();
                sendTimestamp = msg.getCreateTime() / 1000 - differentialTime;
            }
            int diffEndTime = 30 - (int) ((nowTimestamp - sendTimestamp) / 1000);
            // Seconds are converted back to milliseconds for the view, for example 18 seconds left
            // starts at 18,000. An expired message passes zero or a negative value.
            countdownView.start(diffEndTime * 1000);

            if (diffEndTime <= 0) {
                /*
                 * 直接销毁了当前已经过期的消息
                 */
                removeExpiredMessages();
            }
        } else if (msgDirection == 1 && msg.getIsRead() == 1) {
            countdownView.setVisibility(View.VISIBLE);
            destoryTv.setVisibility(View.VISIBLE);

            /*
             * 根据当前的时间减去已读时间计算得到剩余时间，倒计时只刷新到秒就够了，所以应该除去毫秒的
             * 部分
             */
            long receviedTimeCount = QDStringUtil.strToLong(msg.getExtData1()) / 1000;
            int diffEndTime = 30 - (int) ((nowTimestamp - receviedTimeCount) / 1000);
            // Same conversion for received messages, whose read time comes only from extData1.
            countdownView.start(diffEndTime * 1000);

            if (diffEndTime <= 0) {
                /*
                 * 直接销毁了当前已经过期的消息
                 */
                removeExpiredMessages();
            }

        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ChatViewHolder holder;
        if (view == null) {

            // Type 1 is a received message and takes the left layout, type 0 is sent and takes the
            // right layout, and everything else takes the notice layout.
            if(getItemViewType(i) == 1){
                view = LayoutInflater.from(context).inflate(R.layout.item_chat_left, null);
            }else if(getItemViewType(i) == 0){
                view = LayoutInflater.from(context).inflate(R.layout.item_chat_right, null);
            }else {
                view = LayoutInflater.from(context).inflate(R.layout.item_chat_notify, null);
            }
            // The holder is stored in the tag so recycled views skip findViewById. This works
            // because getItemViewType keeps each recycled view on the same layout.
            holder = new ChatViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ChatViewHolder) view.getTag();
        }
        QDMessage msg = messages.get(i);

        // Types are compared case-insensitively and in the same order as getItemViewType, so each
        // message reaches the binder that matches its inflated layout.
        if (msg.getType().equalsIgnoreCase("notify")) {
            bindNotifyMessage(msg, holder);
        } else if (msg.getType().equalsIgnoreCase("cancel")) {
            bindRevokedMessage(msg, holder);
        } else if (msg.getType().equalsIgnoreCase("file") && !TextUtils.isEmpty(msg.getFileInfo())) {
            /*
             * isFolder 为 1 时，说明是个文件夹
             */
            QDFileBody fileRsp = QDGson.getGson().fromJson(msg.getFileInfo(), QDFileBody.class);
            // Folder entries use the notice layout, where only a warning text is shown.
            if (fileRsp.getIsFolder() == 1) {
                bindFolderMessage(holder);
            } else {
                bindMessage(msg, holder, i);
            }
        } else {
            bindMessage(msg, holder, i);
        }

        // 设置点击列表隐藏输入框
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((QDChatActivity) context).hideInputPanels();
                ((QDChatActivity) context).hideSoftInput();
            }
        });
        return view;
    }

    /**
     * 绑定文件夹消息
     *
     * @param holder
     */
    public final void bindFolderMessage(ChatViewHolder holder) {
        // Folder messages are not rendered as files; the row shows a fixed warning and hides the
        // secondary text view.
        holder.contentView.setText(R.string.folder_message_warn);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.extraView.setVisibility(View.GONE);
    }

    /**
     * Builds the body view for a regular message by type through ChatMessageViews. Unlisted types
     * return null, in which case bindMessage caches and attaches nothing.
     */
    public final View createContentView(QDMessage msg) {
        View content = null;
        switch (msg.getType()) {
            case "text":

                // 带有图标的文字消息
                if(msg.getFlag() == 4){
                    content = ChatMessageViews.buildSignItem(context,msg);
                    break;
                }

                content = ChatMessageViews.buildCiteTextItem(context, msg,httpLinkMode);
                break;
            case "emots":
                content = ChatMessageViews.buildRemoteImageView(context, msg);
                break;
            case "image":
                // tif 图片按文件展示
                String fileString = msg.getFileInfo();
                if (!TextUtils.isEmpty(fileString)) {
                    QDFileBody fileBody = QDGson.getGson().fromJson(fileString, QDFileBody.class);
                    // Names ending in "tif", matched case-insensitively, are rendered as file
                    // items instead of images.
                    if (fileBody.getName().toLowerCase(Locale.ROOT).endsWith("tif")) {
                        content = ChatMessageViews.buildFileItem(context, msg);
                        break;
                    }
                }
                //  其余为正常图片
                content = ChatMessageViews.buildImageItem(context, msg);
                // When the image item has an iv_img child, that inner view becomes the cached
                // body; attachView then detaches it from the built wrapper before adding it to the
                // row.
                View view = content.findViewById(R.id.iv_img);
                if (view != null) {
                    content = view;
                }
                break;
            case "audio":
                content = ChatMessageViews.buildVoiceItem(context, msg);
                break;
            case "location":
                content = ChatMessageViews.buildLocationItem(context, msg);
                break;
            case "file":
                content = ChatMessageViews.buildFileItem(context, msg);
                break;
            case "custom":
                content = ChatMessageViews.buildCardMessage(context, msg);
                break;
            case "mergeforward":
                content = ChatMessageViews.buildMergeItem(context, msg);
                break;
            case "confirmed":
                content = ChatMessageViews.buildSignItem(context,msg);
                break;
            case "netvideo":
            case "netaudio":
                content = ChatMessageViews.buildMediaItem(context, msg);
                break;
            case "video":
                content = ChatMessageViews.buildVideoItem(context, msg);
                break;

            case "formview":
                content = ChatMessageViews.buildFormItem(context, msg);
                break;
            default:
                break;
        }
        return content;
    }

    /**
     * Sets the progress, failure and read-status indicators for a sent message from its status: 0
     * sending, 2 failed, 1 sent, 3 read. Any other value hides all three.
     */
    public final void updateStatusViews(final QDMessage message, ChatViewHolder holder) {
        // The progress view's background must be an AnimationDrawable in the layout, otherwise
        // this cast throws.
        AnimationDrawable animDrawable = (AnimationDrawable) holder.progressView.getBackground();
        switch (message.getStatus()) {
            case 0:
                holder.progressView.setVisibility(View.VISIBLE);
                holder.failView.setVisibility(View.GONE);
                holder.readStatusView.setVisibility(View.GONE);
                animDrawable.start();
                break;
            case 2:
                holder.progressView.setVisibility(View.GONE);
                holder.failView.setVisibility(View.VISIBLE);
                holder.readStatusView.setVisibility(View.GONE);
                animDrawable.stop();
                break;
            case 1:
                holder.progressView.setVisibility(View.GONE);
                holder.failView.setVisibility(View.GONE);
                animDrawable.stop();

                if (showReadStatus) {
                    holder.readStatusView.setVisibility(View.VISIBLE);
                    holder.readStatusView.setTextColor(Color.parseColor("#6A99F9"));
                    // In a single chat a sent message just reads as unread; in a group the label
                    // opens a read-status screen for that message.
                    if (TextUtils.isEmpty(message.getGroupId())) {
                        holder.readStatusView.setText(R.string.msg_unread);
                    } else {
                        holder.readStatusView.setText(R.string.read_status);
                        holder.readStatusView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent readIntent = new Intent(context, QDReadStatusActivity.class);
                                // The whole message is passed as an Intent extra, so QDMessage
                                // must be Parcelable or Serializable.
                                readIntent.putExtra("message", message);
                                context.startActivity(readIntent);
                            }
                        });
                    }
                } else {
                    holder.readStatusView.setVisibility(View.GONE);
                }
                break;
            case 3:
                holder.progressView.setVisibility(View.GONE);
                holder.failView.setVisibility(View.GONE);
                if (showReadStatus) {
                    holder.readStatusView.setVisibility(View.VISIBLE);
                    holder.readStatusView.setText(R.string.msg_read);
                    holder.readStatusView.setTextColor(Color.parseColor("#909090"));
                } else {
                    holder.readStatusView.setVisibility(View.GONE);
                }
                animDrawable.stop();
                break;
            default:
                holder.failView.setVisibility(View.GONE);
                holder.readStatusView.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
                animDrawable.stop();
                break;
        }
    }

    /**
     * Binds a regular message row: time header, avatar and name, avatar click and long-press
     * actions, selection box, cached body view, send status and, in secret mode, the countdown.
     */
    public final void bindMessage(final QDMessage message, ChatViewHolder holder, final int position) {
        long differentialTime = QDLoginInfo.getInstance().getOffsetTime();
        // The creation time is divided by 1000 and shifted by the login time offset; the previous
        // message is scaled the same way so the two can be compared.
        long createTimestamp = message.getCreateTime() / 1000 - differentialTime;
        /*
         * 与上一条消息的发送时间接近时，隐藏当前消息的创建时间
         */
        holder.timeView.setText(DateUtils.formatTime(context, createTimestamp));
        if (position == 0) {
            holder.timeView.setVisibility(View.VISIBLE);
        } else {
            QDMessage lastMessage = messages.get(position - 1);
            long lastTimestamp = lastMessage.getCreateTime() / 1000 - differentialTime;
            // The time header is hidden when this message is less than 60 * 1000 scaled units
            // after the previous row, and position 0 always shows it.
            if ((createTimestamp - lastTimestamp) < 60 * 1000) {
                holder.timeView.setVisibility(View.GONE);
            } else {
                holder.timeView.setVisibility(View.VISIBLE);
            }
        }
        // Secret mode replaces every avatar with a fixed icon and hides the received sender's
        // name.
        if (secretMode) {
            if (message.getDirection() == 1) {
                holder.nameView.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().loadResource(context, R.mipmap.ic_secret_icon, holder.avatarView);
        } else {
            if (message.getDirection() == 0) {
                /* 发送消息 */
                ImageLoader.getInstance().loadAvatar(context, QDLoginInfo.getInstance().getUserId(), QDLoginInfo.getInstance().getUserName(), QDLoginInfo.getInstance().getUserIcon(), holder.avatarView);
            } else {
                if (TextUtils.isEmpty(message.getGroupId())) {
                    /* 单聊 */
                    holder.nameView.setVisibility(View.GONE);
                    // The viradmin_sys account gets a fixed system drawable and, further down, no
                    // avatar click.
                    if(message.getSenderAccount().equalsIgnoreCase("viradmin_sys")){
                        holder.avatarView.setImageResource(R.drawable.ic_chat_system);
                    }else {
                        ImageLoader.getInstance().loadAvatar(context, message.getSenderAccount(), message.getSenderName(), defaultIcon, holder.avatarView);
                    }
                } else {
                    /* 群聊 */
                    holder.nameView.setVisibility(View.VISIBLE);
                    // The alias wins when non-empty; a missing or empty alias falls back to the
                    // sender name.
                    if (TextUtils.isEmpty(nameAliases.get(message.getSenderAccount()))) {
                        holder.nameView.setText(message.getSenderName());
                    } else {
                        holder.nameView.setText(nameAliases.get(message.getSenderAccount()));
                    }

                    // Accounts starting with virrobot take their avatar from the optional
                    // senderInfo JSON "avatar" field, with a robot placeholder, and get a default
                    // robot name when theirs is empty.
                    if (message.getSenderAccount().startsWith("virrobot")) {
                        String senderInfo = message.getSenderInfo();
                        if (TextUtils.isEmpty(senderInfo))
                            ImageLoader.getInstance().loadResource(context, R.mipmap.ic_group_robot, holder.avatarView);
                        else {
                            JsonObject extObj = QDGson.getGson().fromJson(senderInfo, JsonObject.class);
                            if (extObj.has("avatar"))
                                ImageLoader.getInstance().loadAvatarWithPlaceholder(context, extObj.get("avatar").getAsString(), holder.avatarView, R.mipmap.ic_group_robot);
                            else
                                ImageLoader.getInstance().loadResource(context, R.mipmap.ic_group_robot, holder.avatarView);
                        }

                        if (TextUtils.isEmpty(message.getSenderName())) {
                            holder.nameView.setText(R.string.group_robot);
                        }
                    } else {
                        ImageLoader.getInstance().loadAvatar(context, message.getSenderAccount(), message.getSenderName(), iconMap.get(message.getSenderAccount()), holder.avatarView);
                    }
                }
            }
        }

        // User details can be opened only from received, non-secret rows that are not from the
        // system account; robot accounts are filtered out inside the click.
        if (!secretMode && message.getDirection() == 1 && !message.getSenderAccount().equalsIgnoreCase("viradmin_sys")) {
            /*
             * 点击头像进入用户详情
             */
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (message.getSenderAccount().startsWith("virrobot")) {
                        return;
                    }

                    if (!TextUtils.isEmpty(message.getGroupId())) {
                        QDGroup group = QDGroupDao.getInstance().getGroupById(message.getGroupId());
                        QDGroupMember member = QDGroupMemberDao.getInstance().getMemberByGroupIdAndAccount(message.getGroupId(), QDLoginInfo.getInstance().getUserId());
                        // Example of the rule below: role 0, feature enabled and group flag 6
                        // gives 6 & 4 = 4, so the click is blocked; with flag 2 it goes through.
                        int flag = group == null ? 0 : group.getFlag();
                        int role = member == null ? 0 : member.getRole();

                        // 查看成员详情的权限判断
                        if (role == 0 && (!FileUtils.isFeatureEnabled(QDAceConfig.C_FLAG_HIDE_CONTACT) || (flag & 4) != 0)) {
                            return;
                        }
                    }

                    Intent intent = new Intent(context, QDUserDetailActivity.class);
                    intent.putExtra("userId", message.getSenderAccount());
                    context.startActivity(intent);
                }
            });
        }

        // In group chats, long-pressing a received avatar inserts an @mention using the name
        // currently displayed, which may be an alias.
        if (!TextUtils.isEmpty(message.getGroupId()) && message.getDirection() == 1) {
            holder.avatarView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ((QDChatActivity) context).appendAtMention(message.getSenderAccount(), holder.nameView.getText().toString());
                    return true;
                }
            });
        }

        if (selectMode == 0) {
            holder.selectBox.setVisibility(View.GONE);
        } else {
            holder.selectBox.setVisibility(View.VISIBLE);

            // The checked state comes from the id list, so it survives row recycling.
            if (selectedMsgIds.contains(message.getMsgId())) {
                holder.selectBox.setSelected(true);
            } else {
                holder.selectBox.setSelected(false);
            }
        }

        // Toggles the message in the selection lists and refreshes the whole list so every
        // checkbox redraws.
        holder.selectBox.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                String msgId = message.getMsgId();
                if (selectedMsgIds.contains(msgId)) {
                    removeSelected(msgId);
                } else {
                    selectMessage(message);
                }
                notifyDataSetChanged();
            }
        });

        // A body view is built only once per message id and then reused. Callers that change how a
        // message renders must remove its viewCache entry, as markConfirmed, replaceMessage and
        // applyCancel do.
        String messageId = message.getMsgId();
        View cachedView = viewCache.get(messageId);
        if (cachedView == null) {
            View bodyView = createContentView(message);
            if (bodyView != null) {
                viewCache.put(messageId, bodyView);
                attachView(holder.contentContainer, bodyView);
            }
        } else {
            // Cached custom cards of type jielong would otherwise keep their state from build
            // time, so their status is rebound from the current extData on every bind.
            if (message.getType().equalsIgnoreCase("custom")) {
                // 处理接龙状态
                JsonObject msgExtObj = QDGson.getGson().fromJson(message.getExtData(), JsonObject.class);
                if (msgExtObj.has("type")) {
                    if (msgExtObj.get("type").getAsString().equalsIgnoreCase("jielong")) {
                        // The data object is serialised and parsed again, handing
                        // bindSuccessionView a separate JsonObject.
                        JsonObject extData = QDGson.getGson().fromJson(msgExtObj.get("data").getAsJsonObject().toString(), JsonObject.class);
                        ChatMessageViews.bindSuccessionView(context,cachedView,extData);
                    }
                }
            }

            attachView(holder.contentContainer, cachedView);
        }
        // Menus on the body view are reattached on every bind, whether the view was built or
        // cached.
        updateCachedView(message);

        if (message.getDirection() == 0) {
            updateStatusViews(message, holder);
            /*
             *  文件传输失败时，展示失败状态，提供重新发送入口
             */
            if (message.getFileStatus() == 2) {
                AnimationDrawable animDrawable = (AnimationDrawable) holder.progressView.getBackground();
                holder.progressView.setVisibility(View.GONE);
                holder.failView.setVisibility(View.VISIBLE);
                holder.readStatusView.setVisibility(View.GONE);
                animDrawable.stop();
            }

            holder.failView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resending is disabled in secret mode; tapping the failure icon does nothing.
                    if (secretMode) {
                        return;
                    }

                    ((QDChatActivity) context).confirmResend(message);
                }
            });
        }

        // Hidden on every bind because rows are recycled; bindCountdown shows them again only for
        // read secret messages.
        holder.countdownView.setVisibility(View.GONE);
        holder.destoryTv.setVisibility(View.GONE);
        if (secretMode) {
            // When a countdown reaches zero, the adapter sweeps all expired messages, not just
            // this row's.
            holder.countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                @Override
                public void onEnd(CountdownView view) {
                    removeExpiredMessages();
                }
            });
            bindCountdown(holder.countdownView, holder.destoryTv, message);
        }
    }

    /**
     * Appends the file name to tv and makes it a link that previews the file by id in the chat
     * activity. fileid is required; a missing filename gives an empty, zero-length link.
     */
    public final void bindFileLink(TextView tv, JsonObject notifyJson) {
        final String fileId = notifyJson.get("fileid").getAsString();
        String fileName = "";
        if (notifyJson.has("filename")) {
            fileName = notifyJson.get("filename").getAsString();
        }
        int startIndex = tv.getText().length();
        int length = fileName.length();

        tv.append(fileName);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ((QDChatActivity) context).remotePreviewFile(fileId);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        // The current text is copied into a SpannableString, which keeps any spans already on it,
        // before this span is added.
        SpannableString spannableString = new SpannableString(tv.getText());
        spannableString.setSpan(clickableSpan, startIndex, startIndex + length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(spannableString);
    }

    /**
     * Appends userName to tv and returns a span over it, which the caller must apply. Clicking
     * opens the user's details, subject to the same role and flag check as avatar clicks, using
     * the adapter's groupId.
     */
    public final QDAtClickSpan createUserSpan(final String userId, final String userName, TextView tv) {
        QDAtClickSpan atAddSpan = new QDAtClickSpan(context.getResources().getColor(R.color.colorBlue), userId, userName, new QDAtClickSpan.OnAtClickListener() {
            @Override
            public void onClick(String userId, String userName) {

                QDGroup group = QDGroupDao.getInstance().getGroupById(groupId);
                QDGroupMember member = QDGroupMemberDao.getInstance().getMemberByGroupIdAndAccount(groupId, QDLoginInfo.getInstance().getUserId());
                int flag = (group == null) ? 0 : group.getFlag();
                int role = (member == null) ? 0 : member.getRole();

                // 查看成员详情的权限判断
                if (role == 0 && (!FileUtils.isFeatureEnabled(QDAceConfig.C_FLAG_HIDE_CONTACT) || (flag & 4) != 0)) {
                    return;
                }
                Intent intent = new Intent(context, QDUserDetailActivity.class);
                intent.putExtra("userId", userId);
                context.startActivity(intent);
            }
        });
        // The offset is read before the append, so the span starts where the name starts; the
        // name's length sets the span length.
        atAddSpan.setStartIndex(tv.getText().length());
        atAddSpan.setLength(userName.length());
        tv.append(userName);
        return atAddSpan;
    }

    /**
     * 使用FileLinkSpan进行包装，该类工程中已经实现了ClickSpan
     *
     * @param fileId  文件的 Id
     * @param url     文件的超链接
     * @param name    文件的名称
     * @param content 点进消息中的内容
     * @return FileLinkSpan的实现类
     */
    public final FileLinkSpan createFileSpan(String fileId, String url, final String name, TextView content) {
        // Clicks act only when the host is a QDGroupChatActivity, which opens the file by id;
        // elsewhere the link does nothing.
        FileLinkSpan linkSpan = new FileLinkSpan(context.getResources().getColor(R.color.colorBlue), fileId, url, new FileLinkSpan.OnFileClickListener() {
            @Override
            public void onClick(String fileId, String url) {
                if (context instanceof QDGroupChatActivity) {
                    ((QDGroupChatActivity) context).openGroupFile(fileId);
                }
            }
        });
        // Offsets are recorded before the name is appended, like createUserSpan.
        linkSpan.setStartIndex(content.getText().length());
        linkSpan.setLength(name.length());

        content.append(name);

        return linkSpan;
    }

    /**
     * Appends linked names from userinfo after the text already in tv, then the trailing phrase,
     * then attaches all the name spans together.
     */
    public final void appendWithUserInfo(JsonObject notifyJson, TextView tv, String appendStr) {
        String userInfo = notifyJson.get("userinfo").getAsString();
        List<QDAtClickSpan> atSpans = parseUserSpans(userInfo, tv);
        tv.append(appendStr);
        applySpanList(tv, atSpans);
    }

    /**
     * Same as appendWithUserInfo, but the caller's extra span, usually the operator, is attached
     * in the same pass.
     */
    public final void appendWithUserInfoAndSpan(JsonObject notifyJson, TextView tv, String appendStr, QDAtClickSpan atAddSpan) {
        String userInfo = notifyJson.get("userinfo").getAsString();
        List<QDAtClickSpan> atSpans = parseUserSpans(userInfo, tv);
        atSpans.add(atAddSpan);
        tv.append(appendStr);
        applySpanList(tv, atSpans);
    }

    /**
     * Parses "id;name" entries separated by "|" into spans, appending each name to tv with "、"
     * between names. Each entry needs both fields, or reading userDetail[1] throws. Example on
     * empty text: "u1;Ann|u2;Bo" gives "Ann、Bo" with spans at (0,3) and (4,2).
     */
    public final List<QDAtClickSpan> parseUserSpans(String userInfo, TextView tv) {
        List<QDAtClickSpan> atSpans = new ArrayList<>();
        if (userInfo.contains("|")) {
            String[] userInfos = userInfo.split("\\|");
            int len = userInfos.length;
            for (int i = 0; i < userInfos.length; i++) {
                String oneUserInfo = userInfos[i];
                String[] userDetail = oneUserInfo.split(";");

                QDAtClickSpan atSpan = createUserSpan(userDetail[0], userDetail[1], tv);
                atSpans.add(atSpan);

                // 不是最后一个多人操作
                if (i != len - 1) {
                    tv.append("、");
                }
            }

        } else {
            String[] userDetail = userInfo.split(";");
            QDAtClickSpan atSpan = createUserSpan(userDetail[0], userDetail[1], tv);
            atSpans.add(atSpan);
        }
        return atSpans;
    }

    /**
     * The span's start plus length must stay within the current text, or setSpan throws
     * IndexOutOfBoundsException.
     */
    public final void applySpan(TextView tv, QDAtClickSpan atSpan) {
        SpannableString spannableString = new SpannableString(tv.getText());
        spannableString.setSpan(atSpan, atSpan.getStartIndex(), atSpan.getStartIndex() + atSpan.getLength(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
    }

    /**
     * Both spans are set on one copy so that neither is lost to the other's setText.
     */
    public final void applySpans(TextView tv, QDAtClickSpan atSpan, FileLinkSpan fileSpan) {
        SpannableString spannableString = new SpannableString(tv.getText());
        spannableString.setSpan(atSpan, atSpan.getStartIndex(), atSpan.getStartIndex() + atSpan.getLength(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(fileSpan, fileSpan.getStartIndex(), fileSpan.getStartIndex() + fileSpan.getLength(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
    }

    /**
     * All offsets refer to the current text, so every appended piece must already be in place when
     * this runs.
     */
    public final void applySpanList(TextView tv, List<QDAtClickSpan> atSpans) {
        SpannableString spannableString = new SpannableString(tv.getText());
        for (QDAtClickSpan atSpan : atSpans) {
            spannableString.setSpan(atSpan, atSpan.getStartIndex(), atSpan.getStartIndex() + atSpan.getLength(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(spannableString);
    }

    public void setNameAliases(Map<String, String> aliases) {
        // The map is stored by reference, so later changes the caller makes to it show up on the
        // next bind.
        this.nameAliases = aliases;
    }

    public void setIconMap(Map<String, String> iconMap) {
        this.iconMap = iconMap;
    }

    public void setDefaultIcon(String defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setUserRole(int userRole) {
        // Read when group_userleave notices are bound, so the list needs a refresh to reflect a
        // new role.
        this.userRole = userRole;
    }

    public void selectMessage(QDMessage msg) {
        // No duplicate check here; the selection box handler checks contains before calling this.
        selectedMsgIds.add(msg.getMsgId());
        selectedMessages.add(msg);
    }

    public void removeSelected(String msgId) {
        // Both selection lists are removed at the same index, which holds only because
        // selectMessage appends to both.
        int index = selectedMsgIds.indexOf(msgId);
        if (index != -1) {
            selectedMsgIds.remove(index);
            selectedMessages.remove(index);
        }
    }

    /**
     * Appends new messages that are already read, so their secret-mode countdown starts from now.
     */
    public void appendAsRead(List<QDMessage> msgList) {
        for (QDMessage msg : msgList) {
            if (!messageIds.contains(msg.getMsgId())) {
                messageIds.add(msg.getMsgId());
                msg.setIsRead(1);

                /* 该扩展字段应该记录的是本地时间 */
                long time = System.currentTimeMillis();
                // The time is stored multiplied by 1000 because isMessageExpired and bindCountdown
                // divide extData1 by 1000. For example, 1,000 ms stored as 1,000,000 reads back as
                // 1,000.
                msg.setExtData1(String.valueOf(time * 1000));
                messages.add(msg);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 追加一条消息
     *
     * @param msg 加入消息
     */
    public void appendMessage(QDMessage msg) {
        // A null or already-listed message is ignored, and the list is not refreshed.
        if (msg != null && !messageIds.contains(msg.getMsgId())) {
            messageIds.add(msg.getMsgId());
            messages.add(msg);
            notifyDataSetChanged();
        }
    }

    /**
     * Duplicates are skipped, but the list is refreshed even when nothing was added.
     */
    public void appendMessages(List<QDMessage> msgList) {
        for (QDMessage msg : msgList) {
            if (!messageIds.contains(msg.getMsgId())) {
                messageIds.add(msg.getMsgId());
                messages.add(msg);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Each new message is inserted at index 0, so the batch appears reversed at the top: [a, b]
     * becomes b, a, followed by the older rows.
     */
    public void prependMessages(List<QDMessage> msgList) {
        if (msgList.size() == 0) {
            return;
        }
        for (QDMessage msg : msgList) {
            if (!messageIds.contains(msg.getMsgId())) {
                messageIds.add(0, msg.getMsgId());
                messages.add(0, msg);
            }
        }
        notifyDataSetChanged();
    }

    public void onSessionChanged(String sessionId) {
    }

    public void removeMessage(String messageId) {
        // Both lists are cut at the same index to keep them aligned.
        if (messageIds.contains(messageId)) {
            int index = messageIds.indexOf(messageId);
            messageIds.remove(index);
            messages.remove(index);
            notifyDataSetChanged();
        }
    }

    public void clearMessages() {
        // Both lists are cleared together so they stay aligned.
        messages.clear();
        messageIds.clear();
        notifyDataSetChanged();
    }

    /**
     * Turns a listed message into the "confirmed" type with flag 0 and drops its cached body, so
     * the next bind builds a sign item.
     */
    public void markConfirmed(String msgId) {
        int index = messageIds.indexOf(msgId);
        if (index != -1) {
            QDMessage msg = messages.get(index);
            msg.setType("confirmed");
            msg.setFlag(0);
            // The same object is put back at its index, so positions and messageIds stay
            // unchanged.
            messages.remove(index);
            messages.add(index, msg);

            viewCache.remove(msgId);

            notifyDataSetChanged();
        }
    }

    /**
     * Swaps in a new instance for an existing id, keeping its position. Only file messages have
     * their cached body rebuilt; other types keep their old cached view.
     */
    public void replaceMessage(QDMessage msg) {
        String msgId = msg.getMsgId();
        int index = messageIds.indexOf(msgId);
        if (index == -1) {
            return;
        }

        messages.remove(index);
        messages.add(index, msg);

        if (msg.getType().equalsIgnoreCase("file")) {
            viewCache.remove(msgId);
        }
        notifyDataSetChanged();
    }

    public List<String> getSelectedMsgIds() {
        return selectedMsgIds;
    }

    public List<QDMessage> getSelectedMessages() {
        return selectedMessages;
    }

    /**
     * Reattaches the long-press or message menu to a cached body, choosing by type. Messages with
     * no cached view are skipped.
     */
    public final void updateCachedView(QDMessage message) {
        if (!viewCache.containsKey(message.getMsgId())) return;
        View itemView = viewCache.get(message.getMsgId());
        if (itemView == null) {
            return;
        }

        String type = message.getType();
        switch (type) {
            case "text":
                // Ordinary text gets the editable menu on its tv_content child; flag-4 text uses
                // the plain menu on the whole body.
                if(message.getFlag() != 4){
                    View tv = itemView.findViewById(R.id.tv_content);
                    ChatMessageViews.showMessageMenuWithEdit(context, tv, message, true);
                }else {
                    ChatMessageViews.showMessageMenu(context, itemView, message);
                }
                break;
            case "image":
            case "emots":
            case "location":
            case "file":
            case "audio":
            case "video":
            case "mergeforward":
            case "confirmed":
                ChatMessageViews.showMessageMenu(context, itemView, message);
                break;
            case "custom":
                JsonObject customObj = QDGson.getGson().fromJson(message.getExtData(), JsonObject.class);
                // Among custom messages, only personcard and grouppoptip cards get a menu.
                if (customObj.get("type").getAsString().equalsIgnoreCase("personcard") || customObj.get("type").getAsString().equalsIgnoreCase("grouppoptip")) {
                    ChatMessageViews.showMessageMenu(context, itemView, message);
                }
                break;
        }
    }

    /**
     * Changes extData in place without a refresh or cache removal; the new value appears on the
     * next bind, for example when a cached jielong card is rebound.
     */
    public void updateExtData(String msgId, String extData) {
        int index = messageIds.indexOf(msgId);
        if (index != -1) {
            QDMessage msg = messages.get(index);
            msg.setExtData(extData);
        }
    }

    /**
     * Applies a revoke to a listed message, then clears the quoted data of every message whose
     * source is the revoked one.
     */
    public void applyCancel(String msgId,boolean needDestory) {
        boolean needRefresh = false;
        // 当前消息是否是撤回命令的目标消息
        if (messageIds.contains(msgId)) {
            needRefresh = true;
            int index = messageIds.indexOf(msgId);

            /*
             * 设置了该开关时，直接删除消息
             */
            if (FileUtils.hasFlag(QDAceConfig.C_FLAG_CANCEL_NOT_STORAGE)&&!needDestory) {
                messageIds.remove(index);
                messages.remove(index);

                QDMessageDao.getInstance().deleteMessageByMsgId(msgId);
            } else {
                QDMessage target = messages.get(index);
                target.setType("cancel");

                // The local cancel time starts the 5-minute re-edit window in bindRevokedMessage.
                target.setCancelTime(System.currentTimeMillis());
            }
        }

        // 清除引用了该消息的其他消息的扩展数据
        for (int j = 0; j < messages.size(); j++) {
            QDMessage tempmsg = messages.get(j);
            // Messages that quote the revoked one lose their extData and cached body, so they are
            // rebuilt without the quote.
            boolean messageIdChanged = TextUtils.equals(tempmsg.getSourceMsgId(),msgId);
            if (messageIdChanged) {
                tempmsg.setExtData("");
                messages.set(j, tempmsg);
                viewCache.remove(tempmsg.getMsgId());
                needRefresh = true;
            }
        }

        if (needRefresh) {
            notifyDataSetChanged();
        }
    }

    public List<QDMessage> getMessages() {
        return messages;
    }

    public void setSecretMode(boolean mode) {
        secretMode = mode;
    }

    public void setSelectMode(int mode) {
        selectMode = mode;
    }

    public int getSelectMode() {
        return selectMode;
    }

    /**
     * Removes every selected message from both lists and updates the session subject. The
     * selection lists are not cleared here.
     */
    public void removeSelectedMessages() {
        if (selectedMsgIds.size() == 0) {
            return;
        }

        for (String msgId : selectedMsgIds) {
            int index = messageIds.indexOf(msgId);
            if (index != -1) {
                messageIds.remove(index);
                messages.remove(index);
            }
        }

        if (messages.size() == 0) {
            ((QDChatActivity) context).updateSessionSubject("");
        } else {
            ((QDChatActivity) context).updateSessionSubject(messages.get(messageIds.size() - 1).getSubject());
        }
        notifyDataSetChanged();
    }
    //===============================================================
    // 重写部分Adapter方法

    /**
     * 得到列表的长度
     *
     * @return 列表的长度
     */
    @Override
    public int getCount() {
        // A null list counts as empty.
        return (messages == null) ? 0 : messages.size();
    }

    /**
     * 根据序号拿到该序号当中的数据
     *
     * @param position 选中要拿到消息的位置
     * @return 当前位置的消息
     */
    @Override
    public QDMessage getItem(int position) {
        return messages.get(position);
    }

    /**
     * 获取到位置的ID号
     *
     * @param position 位置Id
     * @return 固定为 0
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Folder file messages, notify and cancel messages map to type 2; every other message uses its
     * direction. The result must stay in 0..2 to match getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        QDMessage message = messages.get(position);
        if(message.getType().equalsIgnoreCase("file")&& !TextUtils.isEmpty(message.getFileInfo())){
            QDFileBody fileRsp = QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
            if (fileRsp.getIsFolder() == 1) {
                return 2;
            }
        }

        if(message.getType().equalsIgnoreCase("notify")||message.getType().equalsIgnoreCase("cancel")){
            return 2;
        }

        return message.getDirection();
    }

    @Override
    public int getViewTypeCount() {
        // Three types: sent, received and notice, matching the three layouts getView inflates.
        return 3;
    }
}
