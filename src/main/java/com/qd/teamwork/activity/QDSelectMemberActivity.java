/*
 * Group member picker: keeps the friend picker's selection behavior but lists the members of one
 * group and uses the member title.
 */
package com.qd.teamwork.activity;

import com.eldanix.base.bean.QDGroupMember;
import com.eldanix.base.database.QDGroupMemberDao;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDContact;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactUtils;

/**
 * Picks members of the group given by "groupId", with the same result as QDSelectFriendActivity.
 */
public class QDSelectMemberActivity extends QDSelectFriendActivity {

    @Override
    public List<QDContact> loadContacts() {
        List<QDContact> contacts = new ArrayList<>();
        for (QDGroupMember member : QDGroupMemberDao.getInstance().getMembersByGroupId(getIntent().getStringExtra("groupId"))) {
            contacts.add(ContactUtils.createMemberContact(member));
        }
        return contacts;
    }

    @Override
    public int getTitleRes() {
        return R.string.group_member;
    }
}
