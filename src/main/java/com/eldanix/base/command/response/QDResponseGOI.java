/*
 * Parses an organization listing for the node named by parameter 0: Gson reads the content into
 * QDOrgMode, every department and user becomes a QDRelation under that parent, and departments,
 * users and relations are all written through their DAOs. The built list stays in relationList for
 * callers. Departments get type 1 and users type 3; QDResponseGOM follows the same flow with types
 * 0 and 2.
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

public class QDResponseGOI extends ABSResponse {


    /**
     * Has no initializer, so the list assigned during the superclass constructor is not
     * overwritten afterwards.
     */
    public List<QDRelation> relationList;

    public QDResponseGOI(QDResponse response) {
        super(response);
    }

    public List<QDRelation> getRelationList() {
        return relationList;
    }

    @Override
    public void transResponse(QDResponse response) {
        // Final so the anonymous callback can capture it; each relation built below gets it as its
        // parent id.
        final String parentId = response.getParam(0);
        if (TextUtils.isEmpty(response.getContent())) {
            // Empty content still leaves callers a non-null, empty list, and nothing is written.
            relationList = new ArrayList<>();
            return;
        }

        QDCmdUtil.parseCmdContent(response, new QDCmdUtil.JsonContent() {
            @Override
            public void parseJson(String json) {
                QDOrgMode qdOrgMode = QDGson.getGson().fromJson(json, QDOrgMode.class);
                List<QDDept> deptList = qdOrgMode.getDeptList();
                List<QDUser> userList = qdOrgMode.getUserList();

                // Assigned in the callback because a field, unlike a local variable, can be
                // written from an anonymous class.
                relationList = new ArrayList<>();
                if (deptList != null) {
                    for (QDDept dept : deptList) {
                        QDRelation relation = new QDRelation();
                        relation.setType(1);
                        relation.setChildId(dept.getId());
                        relation.setChildName(dept.getName());
                        relation.setChildCount(dept.getCount());
                        relation.setParentId(parentId);
                        relation.setChildSort(dept.getIndex());
                        // Departments have no spelling value here, so sp is stored as an empty
                        // string.
                        relation.setChildSp("");

                        relationList.add(relation);
                    }
                    // The department beans are stored as well as their relations; a null deptList
                    // skips both.
                    QDDeptDao.getInstance().insertDeptList(deptList);
                }

                if (userList != null) {
                    for (QDUser user : userList) {
                        QDRelation relation = new QDRelation();
                        // Users share the same parent id; email, mobile and title fall back to ""
                        // when null or empty, and the sex string goes through
                        // QDStringUtil.strToInt.
                        relation.setType(3);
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
                // A reply with no departments and no users leaves relationList empty, and the
                // relation insert is skipped.
                if (relationList.size() != 0) {
                    QDRelationDao.getInstance().insertRelationList(relationList);
                }

            }
        });
    }


}
