package com.eldanix.base.command.request;

import unnamed.JsonObject;

public class QDRequestDelC extends QDRequest {
    public QDRequestDelC(String param) {
        super(param);
    }

    @Override
    public void createCmd(Object param) {
        String p = (String) param;
        JsonObject object = new JsonObject();
        // The whole string goes into one recvusers field.
        object.put("recvusers", p);
        this.setCmdCode((short) 599);
        this.setContent(object.toString());
    }
}
