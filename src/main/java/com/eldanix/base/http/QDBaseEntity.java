package com.eldanix.base.http;

import com.google.gson.annotations.JsonAdapter;

/**
 * The envelope of every web API answer: status 1 is success, msg the error text, code an extra
 * result code, data a JsonObject, JsonArray or String (see QDGsonDeserializer). time is set on the
 * client only, from the HTTP Date header.
 */
public class QDBaseEntity {
    /**
     * Check for status 1 before reading data; on any other status msg carries the error text.
     */
    public int status;
    public String msg;
    public String code;
    /**
     * The raw JSON shape is kept, so callers cast data to JsonObject, JsonArray or String before
     * use.
     */
    @JsonAdapter(QDGsonDeserializer.class)
    public Object data;
    /**
     * 0 until the client sets it from the Date header.
     */
    public long time;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
