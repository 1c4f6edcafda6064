/*
 * Plain carrier posted for a group change: type says what changed and which payload fields the
 * sender filled in. Fields left unset keep null or 0, so a receiver should read type first and
 * then only the fields that type uses.
 */
package unnamed;

import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.bean.QDGroupMember;

import java.util.List;

/**
 * EventBus event of a group change. type: 0 name, 1 description, 2 member nickname, 3 group
 * replaced, 4 members added, 5 history cleared, 6 left or disbanded, 7 owner transferred,
 * 8 invite type, 9 members updated, 10 robot switched on or off (value).
 */
public class GroupUpdateEvent {
    /**
     * One of the codes listed above; nothing here keeps it in that range.
     */
    private int type;
    private String groupId;
    private QDGroup group;
    private QDGroupMember member;
    private List<QDGroupMember> members;
    /**
     * Defaults to 0, so an unset value cannot be told apart from a real invite type of 0.
     */
    private int inviteType;
    private String owner;
    private int value;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public QDGroup getGroup() {
        return group;
    }

    public void setGroup(QDGroup group) {
        this.group = group;
    }

    public QDGroupMember getMember() {
        return member;
    }

    public void setMember(QDGroupMember member) {
        this.member = member;
    }

    public List<QDGroupMember> getMembers() {
        return members;
    }

    public void setMembers(List<QDGroupMember> members) {
        this.members = members;
    }

    public int getInviteType() {
        return inviteType;
    }

    public void setInviteType(int inviteType) {
        this.inviteType = inviteType;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
