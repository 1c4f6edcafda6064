/*
 * Builds a request with code 464 whose content lists group ids in the form
 * {"list":[{"groupid":...}]}. With no group id it uses every id from QDGroupDao; otherwise it uses
 * the single id given. ids keeps the ids that were sent, for getIds.
 */
package com.eldanix.base.command.request;

import android.text.TextUtils;

import com.eldanix.base.command.param.QDParamsGOLF;
import com.eldanix.base.database.QDGroupDao;
import com.eldanix.base.http.QDGson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

public class QDRequestGOLF extends QDRequest {

    public List<String> ids;

    public QDRequestGOLF(QDParamsGOLF param) {
        super(param);
    }

    @Override
    public void createCmd(Object param) {
        QDParamsGOLF p = (QDParamsGOLF) param;
        this.setCmdCode((short) 464);

        List<Map<String, String>> list = new ArrayList<>();
        // TextUtils.isEmpty treats null and "" alike, so either one selects all stored groups.
        if (TextUtils.isEmpty(p.getGroupId())) {
            ids = QDGroupDao.getInstance().getGroupIdList();
            for (String id : ids) {
                Map<String, String> map = new HashMap<>();
                map.put("groupid", id);
                list.add(map);
            }
        } else {
            ids = new ArrayList<>();
            ids.add(p.getGroupId());
            Map<String, String> map = new HashMap<>();
            map.put("groupid", p.getGroupId());
            list.add(map);
        }
        JsonObject object = new JsonObject();
        object.add("list", QDGson.getGson().toJsonTree(list));
        // The offlinemsg property is set to 1 only on a first request; otherwise it is left out
        // entirely.
        if (p.isFirst()) {
            this.setProp("offlinemsg", 1);
        }
        this.setContent(object.toString());
    }

    public List<String> getIds() {
        return ids;
    }
}
