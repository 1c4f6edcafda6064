/*
 * Checks how QDGson maps the web API envelope onto QDBaseEntity. status, msg and code come back as
 * plain values, and data keeps its JSON shape: an object, an array or text. An envelope without
 * data gives null.
 */
package com.eldanix.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

/** The web API envelope: data comes back as a JsonObject, a JsonArray or a String. */
public class QDBaseEntityTest {

    /**
     * Wraps the given JSON in a success envelope (status 1, code "0"), so each case differs only
     * in its data.
     */
    private static QDBaseEntity parse(String data) {
        return QDGson.getGson().fromJson("{\"status\":1,\"msg\":\"\",\"code\":\"0\",\"data\":" + data + "}",
                QDBaseEntity.class);
    }

    @Test
    public void dataKeepsItsJsonShape() {
        QDBaseEntity obj = parse("{\"id\":\"u1\",\"n\":2}");
        assertEquals(1, obj.getStatus());
        assertEquals("", obj.getMsg());
        assertEquals("0", obj.getCode());
        assertTrue(obj.getData() instanceof JsonObject);
        assertEquals("u1", ((JsonObject) obj.getData()).get("id").getAsString());

        QDBaseEntity arr = parse("[{\"id\":\"a\"},{\"id\":\"b\"}]");
        assertTrue(arr.getData() instanceof JsonArray);
        assertEquals(2, ((JsonArray) arr.getData()).size());

        QDBaseEntity text = parse("\"plain text\"");
        assertEquals("plain text", text.getData());

        // A bare number comes back as its text "12", not as a numeric value.
        QDBaseEntity num = parse("12");
        assertEquals("12", num.getData());
    }

    @Test
    public void failureEnvelope() {
        QDBaseEntity e = QDGson.getGson().fromJson("{\"status\":0,\"msg\":\"no such user\",\"code\":\"404\"}",
                QDBaseEntity.class);
        assertEquals(0, e.getStatus());
        assertEquals("no such user", e.getMsg());
        assertEquals("404", e.getCode());
        // An absent data key leaves data null.
        assertEquals(null, e.getData());
    }
}
