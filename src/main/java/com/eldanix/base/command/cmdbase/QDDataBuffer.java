/*
 * Keeps a growable byte queue: writes append big-endian values at writePos and reads consume from
 * readPos, so getLength counts the unread bytes between them. When an append needs more room,
 * allocateBuffer moves the unread bytes to index 0 of a new array sized exactly to fit.
 * readFirstCmd cuts whole commands off the front using their leading 4-byte length. getBytes and
 * getData copy the unread bytes without consuming them. A read that asks for more bytes than are
 * available yields zeros and leaves the positions unchanged.
 */
package com.eldanix.base.command.cmdbase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class QDDataBuffer {

    public static final String TAG = "QDDataBuffer";

    /**
     * Each decoder returns 0 unless the array has exactly the expected length, and reads the bytes
     * big-endian; for example, {0,0,1,2} gives 258.
     */
    public static byte byteArrayToByte(byte[] b) {
        return (b == null || b.length != 1) ? 0 : (byte) (b[0] & 0xFF);
    }

    public static int byteArrayToInt(byte[] b) {
        return (b == null || b.length != 4) ? 0 : ((b[3] & 0xff) | ((b[2] & 0xff) << 8) | ((b[1] & 0xff) << 16) | ((b[0] & 0xff) << 24));
    }

    public static short byteArrayToShort(byte[] b) {
        return (b == null || b.length != 2) ? 0 : (short) ((b[1] & 0xff) | ((b[0] & 0xff) << 8));
    }

    /**
     * The unread data is buffer[readPos, writePos); the array can be longer than the data it
     * holds.
     */
    public byte[] buffer = new byte[0];
    public int readPos = 0;
    public int writePos = 0;

    public QDDataBuffer() {
    }

    /**
     * Callers pass getLength()+n, so the test amounts to writePos+n > buffer.length. For example,
     * with an 8-byte array, readPos 2 and writePos 6, writing an int allocates 8 new bytes and
     * copies the 4 unread bytes to the front. writePos then becomes 4. No spare capacity is added.
     */
    private void allocateBuffer(int length) {
        byte[] bytes;
        if (buffer.length == 0 || length > buffer.length - readPos) {

            bytes = new byte[length];
        } else {
            return;
        }
        int l = getLength();
        if (getLength() > 0) {
            System.arraycopy(buffer, readPos, bytes, 0, l);
        }
        buffer = bytes;
        writePos = l;
        readPos = 0;
    }

    /**
     * The first int is the command's total length. A command with length 20 and only 18 bytes
     * buffered returns false, as does a length of zero or less.
     */
    public boolean checkCommand() {
        // 16 is the size of a command header
        if (buffer.length == 0 || getLength() < 16) {
            return false;
        }
        int len = peekInt();
        if (len > 0 && len <= getLength()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Drops all content but preallocates 512 bytes, unlike the constructor, which starts from an
     * empty array.
     */
    public void clear() {
        buffer = new byte[512];
        readPos = 0;
        writePos = 0;
    }

    /**
     * Returns an offset relative to readPos, or -1. Each byte is sign-extended before the
     * comparison, so only chars 0 to 127 can ever match.
     */
    public int findNextChar(char c) {
        for (int i = 0; i < getLength(); i++) {
            if (buffer[readPos + i] == c) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies the unread bytes; readPos does not move.
     */
    public byte[] getBytes() {
        byte[] bytes;
        int length = getLength();
        if (length > 0) {
            bytes = new byte[length];
            System.arraycopy(buffer, readPos, bytes, 0, length);
            return bytes;
        } else {
            return new byte[0];
        }
    }

    /**
     * The returned buffer is independent and holds only the unread bytes, with its positions set
     * to cover all of them.
     */
    public QDDataBuffer getData() {
        byte[] buffer = getBytes();
        QDDataBuffer buf = new QDDataBuffer();
        buf.buffer = buffer;
        buf.readPos = 0;
        buf.writePos = buffer.length;
        return buf;
    }

    /**
     * Decodes the entire backing array, not just the range between readPos and writePos.
     */
    public String getDataString() {
        return buffer != null ? new String(buffer, Charset.forName("UTF8")) : "";
    }

    public int getLength() {
        return readPos >= writePos ? 0 : writePos - readPos;
    }

    /**
     * Copies without consuming anything, and a length of zero or less means all unread bytes. It
     * returns 0 and copies nothing when bytes is null or fewer than length bytes remain.
     */
    private int peek(byte[] bytes, int length) {
        if (length <= 0) {
            length = getLength();
        }
        if (bytes == null || getLength() < length) {
            return 0;
        }
        System.arraycopy(buffer, readPos, bytes, 0, length);
        return length;
    }

    /**
     * Returns -1 only when the backing array is shorter than 4 bytes. If fewer than 4 bytes are
     * unread, peek copies nothing and the result is 0.
     */
    private int peekInt() {
        if (buffer.length < 4) {
            return -1;
        }
        byte[] bytes = new byte[4];
        peek(bytes, 4);
        return byteArrayToInt(bytes);
    }

    /**
     * Advances only by the count peek actually copied, so a read that asks for too much consumes
     * nothing.
     */
    public void read(byte[] bytes, int length) {
        int l = peek(bytes, length);
        offsetBuffer(l);
    }

    /**
     * Once every byte has been consumed, both positions go back to 0 so later writes reuse the
     * array from its start.
     */
    private void offsetBuffer(int offset) {
        if (readPos + offset >= writePos) {
            readPos = 0;
            writePos = 0;
        } else {
            readPos += offset;
        }
    }

    public InputStream readBufferByStream() {
        return new ByteArrayInputStream(getBytes());
    }

    public byte[] readBufferToByteArray() {
        return getBytes();
    }

    public byte readByte() {
        byte[] bytes = new byte[1];
        read(bytes, 1);
        return byteArrayToByte(bytes);
    }

    /**
     * The length prefix counts itself, so for a prefix of 20 exactly 20 bytes are removed and the
     * returned buffer still begins with that int. An incomplete command returns null and leaves
     * this buffer untouched.
     */
    public QDDataBuffer readFirstCmd() {
        if (!checkCommand()) {
            return null;
        }
        int l = peekInt();
        if (l <= 0) {
            return null;
        }
        return read(l);
    }

    public int readInt() {
        byte[] bytes = new byte[4];
        read(bytes, 4);
        return byteArrayToInt(bytes);
    }

    public short readShort() {
        byte[] bytes = new byte[2];
        read(bytes, 2);
        return byteArrayToShort(bytes);
    }

    /**
     * The length is capped at the backing array size. A length of 0 consumes everything, because
     * peek treats zero as all unread bytes. If fewer bytes remain than requested, nothing is
     * skipped.
     */
    public void skip(int length) {
        if (length > buffer.length) {
            length = buffer.length;
        }
        byte[] bytes = new byte[length];
        read(bytes, length);
    }

    @Override
    public String toString() {
        return new String(buffer, Charset.forName("UTF-8"));
    }

    /**
     * offset counts from the start of the source's backing array, not from its readPos. A length
     * of -1 means the source's getLength() minus offset, and the source is not consumed.
     */
    public void write(QDDataBuffer buffer, int offset, int length) {
        if (length == -1) {
            length = buffer.getLength() - offset;
        }
        if (length > 0) {
            writeByteArray(buffer.buffer, offset, length);
        }
    }

    public void writeByteArray(byte[] value) {
        allocateBuffer(getLength() + value.length);
        System.arraycopy(value, 0, buffer, writePos, value.length);
        writePos += value.length;
    }

    /**
     * Appends the raw UTF-8 bytes with no length prefix; if the charset lookup fails, it falls
     * back to the platform default encoding.
     */
    public void writeUTF8(String value) {
        byte[] buffer;
        try {
            buffer = value.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            buffer = value.getBytes();
            e.printStackTrace();
        }
        writeByteArray(buffer);
    }

    /**
     * A negative length takes all unread bytes. If fewer than length bytes remain, the result
     * holds length zero bytes and this buffer is left unchanged.
     */
    public QDDataBuffer read(int length) {
        if (length < 0) {
            length = getLength();
        }
        if (length <= 0) {
            return new QDDataBuffer();
        } else {
            byte[] bytes = new byte[length];
            read(bytes, length);
            QDDataBuffer buf = new QDDataBuffer();
            buf.writeByteArray(bytes);
            return buf;
        }
    }

    public void write(QDDataBuffer buffer, int length) {
        write(buffer, 0, length);
    }

    public void write(QDDataBuffer buffer) {
        writeByteArray(buffer.buffer, 0, buffer.getLength());
    }

    /**
     * The most significant byte comes first; for example, 258 is written as 00 00 01 02.
     */
    public void write(int value) {
        allocateBuffer(getLength() + 4);
        buffer[writePos++] = (byte) (value >> 24);
        buffer[writePos++] = (byte) (value >> 16);
        buffer[writePos++] = (byte) (value >> 8);
        buffer[writePos++] = (byte) (value >> 0);
    }

    /**
     * A zero length returns before allocateBuffer, so an empty copy never reallocates the array.
     */
    public void writeByteArray(byte[] value, int offset, int length) {
        if (length == 0) {
            return;
        }
        allocateBuffer(getLength() + length);
        System.arraycopy(value, offset, buffer, writePos, length);
        writePos += length;
    }

    public void write(short value) {
        allocateBuffer(getLength() + 2);
        buffer[writePos++] = (byte) (value >> 8);
        buffer[writePos++] = (byte) (value >> 0);
    }

    public void write(byte value) {
        allocateBuffer(getLength() + 1);
        buffer[writePos++] = value;
    }
}
