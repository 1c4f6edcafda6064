/*
 * Holds the fixed command header and converts it to and from a QDDataBuffer in big-endian byte
 * order. getCmdHead writes the fields in the same order that parseHead reads them back: two ints,
 * two bytes, a short and four bytes, which comes to 4+4+1+1+2+1+1+1+1 = 16 bytes. toString adds
 * the command name from QDCmdCode in front of all the raw field values.
 */
package com.eldanix.base.command.cmdbase;

import com.eldanix.base.util.QDCmdCode;

public class QDCmdHead {

    public static final String TAG = "QDCmdHead";

    /**
     * Candidate codes for encryptType; nothing in this class checks encryptType against them.
     */
    public static final int ENCRYPT_TYPE_AES256 = 1;
    public static final int ENCRYPT_TYPE_SM4 = 2;
    public static final int ENCRYPT_TYPE_FOR_LOGIN = 3;
    public static final int ENCRYPT_TYPE_FOR_LOGIN_SM4 = 4;

    /**
     * getCmdHead writes cmdLength exactly as the caller set it; this class never computes it.
     */
    public int cmdLength = 0;
    public int cmdOrder = 0;
    public byte encryptKey1 = 0;
    public byte encryptKey2 = 0;
    public short cmdCode = 0;
    public byte cmdStatus = 0;
    public byte encryptType = 0;
    public byte reserve1 = 0;
    public byte reserve2 = 0;

    public short getCmdCode() {
        return cmdCode;
    }

    /**
     * The write order must match parseHead, or a header will not survive the round trip. Each
     * write call picks its overload from the field's static type: an int gives 4 bytes, a short
     * gives 2 and a byte gives 1. For example, cmdCode 0x71 becomes the bytes 00 71.
     */
    public QDDataBuffer getCmdHead() {
        QDDataBuffer buffer = new QDDataBuffer();
        buffer.write(cmdLength);
        buffer.write(cmdOrder);
        buffer.write(encryptKey1);
        buffer.write(encryptKey2);
        buffer.write(cmdCode);
        buffer.write(cmdStatus);
        buffer.write(encryptType);
        buffer.write(reserve1);
        buffer.write(reserve2);
        return buffer;
    }

    public int getCmdLength() {
        return cmdLength;
    }

    public int getCmdOrder() {
        return cmdOrder;
    }

    public byte getCmdStatus() {
        return cmdStatus;
    }

    public byte getEncryptKey1() {
        return encryptKey1;
    }

    public byte getEncryptKey2() {
        return encryptKey2;
    }

    public byte getEncryptType() {
        return encryptType;
    }

    public byte getReserve1() {
        return reserve1;
    }

    public byte getReserve2() {
        return reserve2;
    }

    /**
     * Consumes 16 bytes from the buffer's read position. A field the buffer cannot fully supply
     * reads as 0 and consumes nothing, because peek copies no bytes into the zero-filled array.
     */
    public void parseHead(QDDataBuffer buffer) {
        cmdLength = buffer.readInt();
        cmdOrder = buffer.readInt();
        encryptKey1 = buffer.readByte();
        encryptKey2 = buffer.readByte();
        cmdCode = buffer.readShort();
        cmdStatus = buffer.readByte();
        encryptType = buffer.readByte();

        reserve1 = buffer.readByte();
        reserve2 = buffer.readByte();
    }

    public void setCmdCode(short value) {
        cmdCode = value;
    }

    public void setCmdLength(int value) {
        cmdLength = value;
    }

    public void setCmdOrder(int cmdOrder) {
        this.cmdOrder = cmdOrder;
    }

    public void setCmdStatus(byte cmdStatus) {
        this.cmdStatus = cmdStatus;
    }

    public void setEncryptKey1(byte value) {
        encryptKey1 = value;
    }

    public void setEncryptKey2(byte value) {
        encryptKey2 = value;
    }

    public void setEncryptType(byte value) {
        encryptType = value;
    }

    public void setReserve1(byte value) {
        reserve1 = value;
    }

    public void setReserve2(byte value) {
        reserve2 = value;
    }

    @Override
    public String toString() {
        // Long.toHexString receives the sign-extended short, so a negative code such as (short)
        // 0x8000 prints as ffffffffffff8000.
        String s1 = QDCmdCode.getCmdName(cmdCode);
        String s = s1 + "\n" +
                cmdLength + " " +
                cmdOrder + " " +
                encryptKey1 + " " +
                encryptKey2 + " " +
                "0x" + Long.toHexString(cmdCode) + " " +
                cmdStatus + " " +
                encryptType + " " +
                reserve1 + " " +
                reserve2;
        return s;

    }
}
