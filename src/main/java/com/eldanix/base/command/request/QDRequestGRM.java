package com.eldanix.base.command.request;

import unnamed.JsonObject;

public class QDRequestGRM extends QDRequest {
    public QDRequestGRM(String param) {
        super(param);
    }

    @Override
    public void createCmd(Object param) {
        this.setCmdCode((short) 420);
        String p = (String) param;
        JsonObject object = new JsonObject();
        // Body is a JSON object of the form {"groupid": value}.
        object.put("groupid", p);
        this.setContent(object.toString());
    }
}
