/*
 * Builds command 3 whose content is the given JSON object, serialized through the shared Gson
 * instance.
 */
package com.eldanix.base.command.request;

import com.eldanix.base.http.QDGson;

import com.google.gson.JsonObject;

/**
 * 扩展命令，性能监控
 */
public class QDRequestTc extends QDRequest {

    public QDRequestTc(JsonObject json) {
        super(json);
    }

    @Override
    public void createCmd(Object json) {
        JsonObject jsonObj = (JsonObject) json;
        setCmdCode((short) 3);
        // The output form follows the settings of the shared Gson instance.
        setContent(QDGson.getGson().toJson(jsonObj));
    }
}
