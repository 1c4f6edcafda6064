/*
 * Parses an organization listing under the parent in parameter 0: QDOrgMode from the JSON content
 * is turned into one QDRelation per department and per user, and departments, users and relations
 * are stored through their DAOs. relationList keeps the result for callers. It matches
 * QDResponseGOI except that departments get type 0 and users type 2.
 */
package com.eldanix.base.command.response;

import android.text.TextUtils;

import com.eldanix.base.bean.QDDept;
import com.eldanix.base.bean.QDRelation;
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.database.QDDeptDao;
import com.eldanix.base.database.QDRelationDao;
import com.eldanix.base.database.QDUserDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDOrgMode;
import com.eldanix.base.util.QDCmdUtil;
import com.eldanix.base.util.QDStringUtil;

import java.util.ArrayList;
import java.util.List;

public class QDResponseGOM extends ABSResponse {

    /**
     * No initializer, so the value set while the superclass constructor runs transResponse is
     * kept.
     */
    public List<QDRelation> relationList;

    public QDResponseGOM(QDResponse response) {
        super(response);
    }

    public List<QDRelation> getRelationList() {
        return relationList;
    }


    @Override
    public void transResponse(QDResponse response) {
        // Final so the anonymous class can read it; it becomes the parent id of every relation
        // below.
        final String parentId = response.getParam(0);
        if (TextUtils.isEmpty(response.getContent())) {
            // Empty content gives an empty, non-null list and no database write.
            relationList = new ArrayList<>();
            return;
        }

        QDCmdUtil.parseCmdContent(response, new QDCmdUtil.JsonContent() {
            @Override
            public void parseJson(String json) {
                QDOrgMode qdOrgMode = QDGson.getGson().fromJson(json, QDOrgMode.class);
                List<QDDept> deptList = qdOrgMode.getDeptList();
                List<QDUser> userList = qdOrgMode.getUserList();

                // Set inside the callback, which may write a field but not an outer local
                // variable.
                relationList = new ArrayList<>();
                if (deptList != null) {
                    for (QDDept dept : deptList) {
                        QDRelation relation = new QDRelation();
                        relation.setType(0);
                        relation.setChildId(dept.getId());
                        relation.setChildName(dept.getName());
                        relation.setChildCount(dept.getCount());
                        relation.setParentId(parentId);
                        relation.setChildSort(dept.getIndex());
                        // No spelling is available for departments, so an empty string is stored.
                        relation.setChildSp("");

                        relationList.add(relation);
                    }
                    // Department beans are inserted alongside their relations; when deptList is
                    // null neither happens.
                    QDDeptDao.getInstance().insertDeptList(deptList);
                }

                if (userList != null) {
                    for (QDUser user : userList) {
                        QDRelation relation = new QDRelation();
                        // Each user relation copies profile data; empty or null email, mobile and
                        // title become "", and sex is converted from its string form by
                        // QDStringUtil.strToInt.
                        relation.setType(2);
                        relation.setChildId(user.getId());
                        relation.setChildName(user.getName());
                        relation.setChildIcon(user.getAvatar());
                        relation.setParentId(parentId);
                        relation.setChildSort(user.getIndex());
                        relation.setChildSp(user.getFirstSpell());
                        relation.setChildDeptInfo(user.getDeptInfo());
                        relation.setChildSecLevelInfo(user.getSecLevel());
                        relation.setChildSex(QDStringUtil.strToInt(user.getSex()));
                        relation.setChildEmail(TextUtils.isEmpty(user.getEmail()) ? "" : user.getEmail());
                        relation.setChildMobile(TextUtils.isEmpty(user.getMobile()) ? "" : user.getMobile());
                        relation.setChildTitle(TextUtils.isEmpty(user.getTitle()) ? "" : user.getTitle());

                        relationList.add(relation);
                    }
                    QDUserDao.getInstance().insertUserList(userList);
                }
                // Only a non-empty list is written; with both lists null or empty nothing reaches
                // QDRelationDao.
                if (relationList.size() != 0) {
                    QDRelationDao.getInstance().insertRelationList(relationList);
                }
            }
        });
    }
}
