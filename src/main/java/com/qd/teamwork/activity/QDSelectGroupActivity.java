/*
 * Group picker: keeps all of the friend picker's selection behavior but lists every stored group
 * and uses the group title.
 */
package com.qd.teamwork.activity;

import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.database.QDGroupDao;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDContact;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactUtils;

/**
 * Picks groups (type 14 rows) in select mode 1004, with the same result as QDSelectFriendActivity.
 */
public class QDSelectGroupActivity extends QDSelectFriendActivity {

    @Override
    public List<QDContact> loadContacts() {
        List<QDContact> contacts = new ArrayList<>();
        for (QDGroup group : QDGroupDao.getInstance().getAllGroup()) {
            contacts.add(ContactUtils.createGroupContact(group));
        }
        return contacts;
    }

    @Override
    public int getTitleRes() {
        return R.string.str_group;
    }
}
