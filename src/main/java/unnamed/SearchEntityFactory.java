/*
 * Turns local database records, JSON objects and installed apps into search result rows, each
 * marked by a type number that decides how the row is shown. The ofX methods run one local search
 * through a DAO, filter or map each hit, and return a new list. Message searches all go through
 * fromMessages and fromMessage, which take the chat's name and icon from local group or friend
 * records before falling back to the names stored on the message. Every method is static and no
 * state is kept between calls.
 */
package unnamed;

import android.text.TextUtils;

import com.eldanix.base.bean.QDFriend;
import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.bean.QDGroupMember;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.database.QDFriendDao;
import com.eldanix.base.database.QDGroupDao;
import com.eldanix.base.database.QDGroupMemberDao;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.model.QDSelfApp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qd.teamwork.entity.QDSearchEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds search result rows (QDSearchEntity). Types: 0 divider, 1 title, 2 group, 3 user,
 * 4 group chat messages, 5 person chat messages, 10 app, 12 schedule, 14 dept, others "more" rows.
 */
public class SearchEntityFactory {

    /**
     * Common base of every row. A null name becomes an empty string so views can show it directly,
     * while id and icon stay null when not given.
     */
    public static QDSearchEntity create(int type, String id, String name, String icon) {
        QDSearchEntity entity = new QDSearchEntity();
        entity.setType(type);
        entity.setId(id);
        entity.setName(name == null ? "" : name);
        entity.setIcon(icon);
        return entity;
    }

    public static QDSearchEntity createDivider() {
        return create(0, null, null, null);
    }

    public static QDSearchEntity createTitle(String title) {
        return create(1, null, title, null);
    }

    /**
     * The type is passed through unchanged, so the caller picks which "more" row this is. No id,
     * name or icon is set.
     */
    public static QDSearchEntity createMore(int type) {
        return create(type, null, null, null);
    }

    /** One chat's matching messages; the match count comes in extData1 (1 for a single message). */
    public static QDSearchEntity fromMessage(QDMessage message) {
        QDSearchEntity entity;
        // Group hits are keyed by the group id. If the group is not in the local database, the
        // name comes from the message and the icon stays null.
        if (message.getCtype() == QDMessage.CTYPE_GROUP) {
            QDGroup group = QDGroupDao.getInstance().getGroupById(message.getGroupId());
            entity = create(4, message.getGroupId(), group != null ? group.getName() : message.getGroupName(),
                    group != null ? group.getIcon() : null);
        } else {
            // For a person chat the row is keyed by the other party. If the logged-in user sent
            // the message, the receiver is the peer: user A sending to B gives a row for B.
            // Otherwise the sender is the peer. A null user id counts as incoming.
            String userId = QDLoginInfo.getInstance().getUserId();
            boolean out = userId != null && userId.equals(message.getSenderAccount());
            String account = out ? message.getReceiverAccount() : message.getSenderAccount();
            // A local friend record wins for name and icon. Without one, the name is taken from
            // the side of the message that matches the peer.
            QDFriend friend = QDFriendDao.getInstance().getFriendByAccount(account);
            entity = create(5, account, friend != null ? friend.getName()
                    : (out ? message.getReceiverName() : message.getSenderName()), friend != null ? friend.getIcon() : null);
        }
        entity.setSubject(message.getText());
        entity.setTime(message.getCreateTime());
        int count = 1;
        // When a chat's hits are grouped, extData1 holds the match count, so "3" gives count 3.
        // Null or non-numeric text makes parseInt throw, which is caught, and the count stays 1.
        try {
            count = Integer.parseInt(message.getExtData1());
        } catch (Exception e) {
            // a plain message row carries no count
        }
        entity.setCount(count);
        return entity;
    }

    /**
     * The account is the row id, and the department info becomes the subject line. Mobile, org and
     * grade are copied so the user row can show them.
     */
    public static QDSearchEntity fromFriend(QDFriend friend) {
        QDSearchEntity entity = create(3, friend.getAccount(), friend.getName(), friend.getIcon());
        entity.setSubject(friend.getDepInfo());
        entity.setMobile(friend.getMobile());
        entity.setOrgId(friend.getOrgId());
        entity.setGrade(friend.getGrade());
        return entity;
    }

    /**
     * Missing or JSON-null fields come back from string() as null; a null name then becomes empty
     * in create.
     */
    public static QDSearchEntity fromGroup(JsonObject json) {
        return create(2, string(json, "gid"), string(json, "name"), string(json, "icon"));
    }

    public static QDSearchEntity fromApp(QDSelfApp app) {
        QDSearchEntity entity = create(10, app.getGid(), app.getName(), app.getIcon());
        entity.setUrl(app.getUrl());
        return entity;
    }

    public static QDSearchEntity fromDept(JsonObject json) {
        return create(14, string(json, "gid"), string(json, "name"), null);
    }

    /** start_time is in seconds. */
    public static QDSearchEntity fromSchedule(JsonObject json) {
        // Seconds are multiplied by 1000 into milliseconds, so 1500 becomes 1,500,000. A missing
        // or JSON-null start_time leaves the time unset.
        QDSearchEntity entity = create(12, string(json, "gid"), string(json, "subject"), null);
        JsonElement start = json.get("start_time");
        if (start != null && !start.isJsonNull()) {
            entity.setTime(start.getAsLong() * 1000);
        }
        return entity;
    }

    /** Mode 6/8: local users minus banIds. */
    public static List<QDSearchEntity> ofUsers(String keyword, List<String> banIds) {
        List<QDSearchEntity> list = new ArrayList<>();
        // A null banIds keeps every hit. Otherwise any account found in banIds is skipped, using
        // one linear contains check per friend.
        for (QDFriend friend : QDFriendDao.getInstance().searchFriend(keyword)) {
            if (banIds == null || !banIds.contains(friend.getAccount())) {
                list.add(fromFriend(friend));
            }
        }
        return list;
    }

    /** Mode 1: group chats with matching messages. */
    public static List<QDSearchEntity> ofAllUsers(String keyword) {
        // Passes false so each chat row keeps the match count parsed from extData1.
        return fromMessages(QDMessageDao.getInstance().searchGroupMessage(keyword), false);
    }

    /** Mode 2: matching messages of one group chat. */
    public static List<QDSearchEntity> ofChatMembers(String chatId, String keyword) {
        // Passes true because every hit here is a single message, whose count is forced to 1.
        return fromMessages(QDMessageDao.getInstance().searchMessageWithGroupId(chatId, keyword), true);
    }

    /** Mode 3: person chats with matching messages. */
    public static List<QDSearchEntity> ofContacts(String keyword) {
        return fromMessages(QDMessageDao.getInstance().searchMessageBySelfAccount(keyword), false);
    }

    /** Mode 4: matching messages of one person chat. */
    public static List<QDSearchEntity> ofChatContacts(String chatId, String keyword) {
        return fromMessages(QDMessageDao.getInstance().searchMessageWithAccount(chatId, keyword), true);
    }

    /** Mode 5: members of a group minus banIds. */
    public static List<QDSearchEntity> ofChatMembersExcluding(String chatId, String keyword, List<String> banIds) {
        List<QDSearchEntity> list = new ArrayList<>();
        for (QDGroupMember member : QDGroupMemberDao.getInstance().searchMemberWithGroupId(chatId, keyword)) {
            if (banIds == null || !banIds.contains(member.getAccount())) {
                // Members become user rows (type 3). A non-empty nickname is preferred over the
                // member's name.
                list.add(create(3, member.getAccount(), TextUtils.isEmpty(member.getNickName())
                        ? member.getName() : member.getNickName(), member.getIcon()));
            }
        }
        return list;
    }

    /** single: each row is one message (its extData1 is no count). */
    public static List<QDSearchEntity> fromMessages(List<QDMessage> messages, boolean single) {
        List<QDSearchEntity> list = new ArrayList<>();
        for (QDMessage message : messages) {
            QDSearchEntity entity = fromMessage(message);
            // Runs after fromMessage, so any number that a single message carries in extData1 is
            // replaced by 1.
            if (single) {
                entity.setCount(1);
            }
            list.add(entity);
        }
        return list;
    }

    /**
     * Returns null for a missing key or an explicit JSON null, so the result can go straight into
     * create.
     */
    public static String string(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
