/*
 * Tests the socket frame codec end to end: a request (SREQ 607 or MSG 601) is turned into bytes by
 * toBytes under the mode set on the QDEncryptUtil singleton, written into a QDDataBuffer, cut back
 * out with readFirstCmd and parsed by QDResponse. The asserts compare the parsed code, order,
 * encryption keys, params, properties and content with what was sent. The encryption mode is
 * process-wide, so each test sets it with init before building frames.
 */
package com.eldanix.base.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.command.cmdbase.QDCmdHead;
import com.eldanix.base.command.cmdbase.QDDataBuffer;
import com.eldanix.base.command.request.QDRequestMSG;
import com.eldanix.base.command.request.QDRequestSREQ;
import com.eldanix.base.command.response.QDResponse;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDAVCmd;
import com.eldanix.base.util.encrypt.QDEncryptUtil;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A request frame made by toBytes is read back as the socket reader does (readFirstCmd + QDResponse). */
@RunWith(RobolectricTestRunner.class)
public class QDCommandFrameTest {

    @After
    public void plain() {
        // Clears the encryption setting after each test so the next one never starts with a key
        // left behind.
        QDEncryptUtil.getInstance().reset();
    }

    /**
     * Its fields hold a space, a newline, a percent sign and non-ASCII text, so any escaping or
     * byte-length mistake in the codec shows up in the compare.
     */
    private static QDRequestSREQ sreq() {
        QDAVCmd c = new QDAVCmd();
        c.setCmdName("VideoReq");
        c.setGuid("g 1");
        c.setReceiverSSID("s1");
        c.setReceiverID("u2");
        c.setSubject("two words\nand 100%");
        c.setContentType("Text/Json");
        c.setReceiverName("Bob");
        c.setBody("{\"text\":\"你好 world\"}");
        return new QDRequestSREQ(c);
    }

    /** Sends the request's bytes, followed by a second frame, through a buffer; returns the first parsed frame. */
    private static QDResponse roundTrip(QDRequestSREQ req, byte expectedEncryptType) {
        QDDataBuffer wire = new QDDataBuffer();
        // toBytes fills in the head, so the encryption type and length are checked only after it
        // has run.
        byte[] bytes = req.toBytes();
        assertEquals(expectedEncryptType, req.getHead().getEncryptType());
        // The head's length covers the whole frame, head included, which is what lets the reader
        // find where a frame ends.
        assertEquals(bytes.length, req.getHead().getCmdLength());
        wire.writeByteArray(bytes);
        // A second frame follows in the same buffer to prove readFirstCmd takes exactly one
        // frame's bytes and leaves the next one intact.
        wire.writeByteArray(sreq().toBytes());
        QDResponse rsp = new QDResponse(wire.readFirstCmd());
        // the second frame is still whole in the buffer
        assertEquals(607, new QDResponse(wire.readFirstCmd()).getCmdCode());
        // Once both frames are read, the buffer returns null rather than a partial frame.
        assertNull(wire.readFirstCmd());
        return rsp;
    }

    private static void assertSameCommand(QDRequestSREQ req, QDResponse rsp) {
        assertEquals(607, rsp.getCmdCode());
        assertEquals(req.getCmdOrder(), rsp.getCmdOrder());
        assertEquals(req.getHead().getEncryptKey1(), rsp.getHead().getEncryptKey1());
        assertEquals(req.getHead().getEncryptKey2(), rsp.getHead().getEncryptKey2());
        // Exactly four params are parsed, and getParam past the end returns null instead of
        // throwing.
        assertEquals(4, rsp.getCmdParams().size());
        assertEquals("VideoReq", rsp.getParam(0));
        assertEquals("g 1", rsp.getParam(1));
        assertEquals("u2", rsp.getParam(3));
        assertNull(rsp.getParam(4));
        assertEquals("two words\nand 100%", rsp.getProp("Subject"));
        assertEquals("Text/Json", rsp.getProp("content-type"));
        assertEquals("Bob", rsp.getProp("ReceiveName"));
        assertEquals("{\"text\":\"你好 world\"}", rsp.getContent());
        // content-length counts UTF-8 bytes, not chars: the body has 19 chars, 17 of them ASCII
        // plus two 3-byte characters, so the property must read 17 + 6 = 23.
        assertEquals(rsp.getContent().getBytes(java.nio.charset.StandardCharsets.UTF_8).length,
                rsp.getPropToInt("content-length"));
    }

    @Test
    public void plainFrameRoundTrips() {
        // An empty key with type 0 must give encrypt type 0 in the head, the plain case.
        QDEncryptUtil.getInstance().init("", 0);
        QDRequestSREQ req = sreq();
        QDResponse rsp = roundTrip(req, (byte) 0);
        assertSameCommand(req, rsp);
        assertEquals(true, rsp.isCollect());
    }

    @Test
    public void encryptedFramesRoundTrip() {
        // Type 1 must produce ENCRYPT_TYPE_AES256 in the head and type 2 below ENCRYPT_TYPE_SM4;
        // the same secret is used for both.
        QDEncryptUtil.getInstance().init("session-secret", 1);
        QDRequestSREQ aes = sreq();
        assertSameCommand(aes, roundTrip(aes, (byte) QDCmdHead.ENCRYPT_TYPE_AES256));

        QDEncryptUtil.getInstance().init("session-secret", 2);
        QDRequestSREQ sm4 = sreq();
        assertSameCommand(sm4, roundTrip(sm4, (byte) QDCmdHead.ENCRYPT_TYPE_SM4));
    }

    @Test
    public void encryptedFrameNeedsTheSameSecret() {
        QDEncryptUtil.getInstance().init("session-secret", 1);
        QDDataBuffer wire = new QDDataBuffer();
        wire.writeByteArray(sreq().toBytes());
        // The key changes between writing and reading, so decoding runs with a secret other than
        // the one used to encrypt.
        QDEncryptUtil.getInstance().init("other-secret", 1);
        QDResponse rsp = new QDResponse(wire.readFirstCmd());
        // The only check is that the first param no longer comes back as the original text;
        // nothing is asserted about a parse error.
        assertFalse("VideoReq".equals(rsp.getParam(0)));
    }

    @Test
    public void messageRequestCarriesItsJson() {
        QDEncryptUtil.getInstance().init("k", 1);
        QDMessage m = new QDMessage();
        m.setMsgId("m-1");
        m.setReceiverAccount("u2");
        m.setReceiverName("Bob");
        m.setType(QDMessage.MSG_TYPE_TEXT);
        // The newline in the text must come through unchanged inside the JSON content.
        m.setText("line1\nline 2");
        m.setExtData("ext");
        m.setContent("{\"a\":1}");
        QDRequestMSG req = new QDRequestMSG(m);
        QDDataBuffer wire = new QDDataBuffer();
        wire.writeByteArray(req.toBytes());
        QDResponse rsp = new QDResponse(wire.readFirstCmd());

        assertEquals(601, rsp.getCmdCode());
        assertEquals(req.getCmdOrder(), rsp.getCmdOrder());
        JsonObject json = QDGson.getGson().fromJson(rsp.getContent(), JsonObject.class);
        assertEquals("m-1", json.get("msgid").getAsString());
        assertEquals("u2", json.getAsJsonArray("to").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("line1\nline 2", json.get("text").getAsString());
        // extdata must match this fixed string, which differs from the plain value set above.
        assertEquals("ZXh0", json.get("extdata").getAsString());
        // The content string set on the message arrives as a nested JSON object, not as a quoted
        // string.
        assertEquals(1, json.getAsJsonObject("content").get("a").getAsInt());
        // With no file set, the frame still carries a file field, as an empty object.
        assertEquals(0, json.getAsJsonObject("file").size());
    }
}
