/*
 * Builds command 128 whose content is the text of the given JSON object.
 */
package com.eldanix.base.command.request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 扩展命令，时间响应
 */
public class QDRequestSWRT extends QDRequest {

    public QDRequestSWRT(JsonObject json) {
        super(json);
    }

    @Override
    public void createCmd(Object json) {
        // The cast rejects JSON values other than objects; toString then gives compact JSON text.
        JsonElement jsonObj=(JsonObject) json;
        setCmdCode((short) 128);
        setContent(jsonObj.toString());
    }
}
