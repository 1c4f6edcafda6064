/*
 * Builds and parses commands in this wire format: a 16-byte head, then one line of space-separated
 * parameters, then "key:value" property lines ended by an empty line, then content whose size
 * comes from the content-length property. toBytes puts the text and the content together.
 * Depending on the command code and QDEncryptUtil's mode, it encrypts that body with a key derived
 * from two random bytes, stores those bytes and the encryption type in the head, and sets the
 * length to 16 plus the final body size. parseData does the reverse: it reads the head, decrypts
 * according to the head's encryption type, then fills the parameters, properties and content.
 * String parameters and property values are stored in QDStringUtil-encoded form and decoded only
 * by getParam and getProp. Property keys are lowercased with the default locale whenever they are
 * set or read.
 */
package com.eldanix.base.command;

import android.text.TextUtils;

import com.eldanix.base.command.cmdbase.QDCmdHead;
import com.eldanix.base.command.cmdbase.QDDataBuffer;
import com.eldanix.base.model.QDCheckData;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDStringUtil;
import com.eldanix.base.util.encrypt.QDAES256;
import com.eldanix.base.util.encrypt.QDEncryptUtil;
import com.eldanix.base.util.encrypt.QDSM4;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.security.SecureRandom;

import javax.crypto.Cipher;

public class QDBaseCommand extends QDCheckData {
    public static final String TAG = "QDBaseCommand";

    /**
     * Supplies the two per-command key bytes that toBytes writes into the head.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    public static final String CONTENT_TYPE_JSON = "Text/Json";
    public static final String CONTENT_TYPE_TEXT = "Text/Text";
    public static final String CONTENT_TYPE_URL = "Text/Url";
    public static final String CONTENT_TYPE_BTF = "Text/Btf";
    public static final String CONTENT_TYPE_HTML = "Text/Html";

    public QDCmdHead cmdHead;

    /**
     * Entries are kept in wire form; getParam decodes them, while the int and long getters parse
     * them raw.
     */
    public List<String> cmdParams;

    public Map<String, String> cmdProps;

    public QDDataBuffer contentData;

    public QDBaseCommand() {
        cmdHead = new QDCmdHead();
        cmdParams = new ArrayList<>();
        cmdProps = new HashMap<>();
        contentData = new QDDataBuffer();
    }

    // 命令代码
    public short getCmdCode() {
        return cmdHead.getCmdCode();
    }

    public void setCmdCode(short code) {
        cmdHead.setCmdCode(code);
    }

    // 命令值
    public int getCmdOrder() {
        return cmdHead.getCmdOrder();
    }

    public void setCmdOrder(int cmdOrder) {
        cmdHead.setCmdOrder(cmdOrder);
    }

    // 参数
    public List<String> getCmdParams() {
        return cmdParams;
    }

    // 解码
    public String getParam(int n) {
        if (n >= cmdParams.size()) return null;
        return QDStringUtil.DeCodeString(cmdParams.get(n));
    }

    /**
     * Reads the raw entry and accepts digits only, so "-5" gives 0. A digit string beyond int
     * range, such as "3000000000", makes Integer.valueOf throw NumberFormatException.
     */
    public int getParamToInt(int n) {
        if (n >= cmdParams.size()) return 0;
        String param = cmdParams.get(n);
        if (!TextUtils.isEmpty(param) && TextUtils.isDigitsOnly(param)) {
            return Integer.valueOf(param);
        }
        return 0;
    }

    /**
     * Same rule as getParamToInt, but with long range.
     */
    public long getParamToLong(int n) {
        if (n >= cmdParams.size()) return 0;
        String param = cmdParams.get(n);
        if (TextUtils.isEmpty(param) || !TextUtils.isDigitsOnly(param))
            return 0;
        return Long.valueOf(param);
    }

    public Map<String, String> getAllProps() {
        return cmdProps;
    }

    public String getProp(String attr) {
        attr = attr.toLowerCase(Locale.getDefault());
        return QDStringUtil.DeCodeString(cmdProps.get(attr));
    }

    /**
     * Parses the raw stored value, which matches setProp(String, int) because that overload stores
     * the number unencoded. Missing or non-digit values give 0.
     */
    public int getPropToInt(String attr) {
        attr = attr.toLowerCase(Locale.getDefault());
        String prop = cmdProps.get(attr);
        if (TextUtils.isEmpty(prop) || !TextUtils.isDigitsOnly(prop))
            return 0;
        return Integer.valueOf(cmdProps.get(attr));
    }

    public long getPropToLong(String attr) {
        attr = attr.toLowerCase(Locale.getDefault());
        String prop = cmdProps.get(attr);
        if (TextUtils.isEmpty(prop) || !TextUtils.isDigitsOnly(prop))
            return 0;
        return Long.valueOf(cmdProps.get(attr));
    }

    public void setParam(String param) {
        // Null or empty input becomes "", so the parameter still takes up its position in the
        // line.
        if(TextUtils.isEmpty(param)) param = "";
        cmdParams.add(QDStringUtil.EnCodeString(param));
    }

    public void setParam(int param) {
        setParam(String.valueOf(param));
    }

    public void setProp(String attr, String value) {
        if(TextUtils.isEmpty(value)) value="";
        attr = attr.toLowerCase(Locale.getDefault());
        cmdProps.put(attr, QDStringUtil.EnCodeString(value));
    }

    /**
     * Unlike the String overload, this stores the value without encoding.
     */
    public void setProp(String attr, int value) {
        attr = attr.toLowerCase(Locale.getDefault());
        cmdProps.put(attr, String.valueOf(value));
    }

    // to bytes
    public byte[] toBytes() {
        byte[] data;
        byte key1;
        byte key2;
        try {
            // The parameter and property text is UTF-8 encoded, and the content bytes are appended
            // after it unchanged.
            byte[] paramAndProps = packageParamAndPropToString().getBytes("UTF8");
            byte[] content = getContentBytes();
            data = new byte[paramAndProps.length + content.length];
            System.arraycopy(paramAndProps, 0, data, 0, paramAndProps.length);
            System.arraycopy(content, 0, data, paramAndProps.length, content.length);
        } catch (UnsupportedEncodingException e) {
            data = packageParamAndPropToString().getBytes();
            e.printStackTrace();
        }
        // AES256/SM4加密
        if ((cmdHead.getCmdCode()<624 || cmdHead.getCmdCode() > 630) && cmdHead.getCmdCode() != 5) {
            if (QDEncryptUtil.getInstance().getEncryptMode() == 1) {
                // nextInt(255) returns 0 to 254, which is then cast to a byte. The same two bytes,
                // read back from the head in parseData, reproduce the key for decryption.
                key1 = (byte) RANDOM.nextInt(255);
                key2 = (byte) RANDOM.nextInt(255);
                byte[] key = QDEncryptUtil.getInstance().getEncryptKey(key1, key2);
                try {
                    data = QDAES256.encrypt(data, key, Cipher.ENCRYPT_MODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cmdHead.setEncryptKey1(key1);
                cmdHead.setEncryptKey2(key2);
                cmdHead.setEncryptType((byte) 1);
            }else if (QDEncryptUtil.getInstance().getEncryptMode() == 2){
                key1 = (byte) RANDOM.nextInt(255);
                key2 = (byte) RANDOM.nextInt(255);
                byte[] key = QDEncryptUtil.getInstance().getEncryptKey(key1, key2);
                // The last argument 1 selects encryption here; parseData passes 0 to decrypt.
                data = QDSM4.SM4(data, key, 1);
                cmdHead.setEncryptKey1(key1);
                cmdHead.setEncryptKey2(key2);
                cmdHead.setEncryptType((byte) 2);
            }
        }
        // 命令码5 特殊处理
        if(cmdHead.getCmdCode() == 5){
            key1 = (byte) RANDOM.nextInt(255);
            key2 = (byte) RANDOM.nextInt(255);
            byte[] key = QDEncryptUtil.getInstance().getEncryptKey(key1, key2,true);
            try {
                data = QDAES256.encrypt(data, key, Cipher.ENCRYPT_MODE);
                // The type is set only after encryption succeeds, but the key bytes are written
                // either way.
                cmdHead.setEncryptType((byte) 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cmdHead.setEncryptKey1(key1);
            cmdHead.setEncryptKey2(key2);
        }
        // The length is taken after encryption, because the encrypted body size can differ from
        // the plaintext size. For example, a 100-byte final body gives 116.
        cmdHead.setCmdLength(16 + data.length);

        QDDataBuffer cmdData = new QDDataBuffer();
        cmdData.write(cmdHead.getCmdHead());
        cmdData.writeByteArray(data);

        return cmdData.getBytes();
    }

    // 解析指令 放到具体指令
    public void parseData(QDDataBuffer buffer) {
        // If the buffer fails checkCommand, nothing is parsed and the fields keep their current
        // values.
        if (!buffer.checkCommand()) return;

        QDDataBuffer headBuffer = buffer.read(16);
        if (cmdHead == null) {
            cmdHead = new QDCmdHead();
        }
        cmdHead.parseHead(headBuffer);
        //AES256/SM4解密
        if (cmdHead.getCmdCode()<624 || cmdHead.getCmdCode() > 630) {
            if (cmdHead.getEncryptType() == 1) {
                QDDataBuffer tmp = new QDDataBuffer();
                byte[] key = QDEncryptUtil.getInstance().getEncryptKey(cmdHead.getEncryptKey1(), cmdHead.getEncryptKey2());
                try {
                    // Passing DECRYPT_MODE makes this call decrypt. If it throws, tmp stays empty
                    // and the parsers below see no data.
                    tmp.writeByteArray(QDAES256.encrypt(buffer.getBytes(), key, Cipher.DECRYPT_MODE));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                buffer = tmp;
            }else if (cmdHead.getEncryptType() == 2){
                /*国密解密*/
                QDDataBuffer tmp = new QDDataBuffer();
                byte[] key = QDEncryptUtil.getInstance().getEncryptKey(cmdHead.getEncryptKey1(), cmdHead.getEncryptKey2());
                try {
                    tmp.writeByteArray(QDSM4.SM4(buffer.getBytes(), key, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                buffer = tmp;
            }else if (cmdHead.getEncryptType() == 3) {
                QDDataBuffer tmp = new QDDataBuffer();
                byte[] key = QDEncryptUtil.getInstance().getEncryptKey(cmdHead.getEncryptKey1(), cmdHead.getEncryptKey2(),true);
                try {
                    tmp.writeByteArray(QDAES256.encrypt(buffer.getBytes(), key, Cipher.DECRYPT_MODE));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                buffer = tmp;
            }else if (cmdHead.getEncryptType() == 4) {
                /*国密解密*/
                QDDataBuffer tmp = new QDDataBuffer();
                byte[] key = QDEncryptUtil.getInstance().getEncryptKey(cmdHead.getEncryptKey1(), cmdHead.getEncryptKey2(),true);
                try {
                    tmp.writeByteArray(QDSM4.SM4(buffer.getBytes(), key, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                buffer = tmp;
            }
        }

        // Parameter or property errors are logged and then parsing moves on, so the content is
        // still read. The toString() in the log also rewrites the head's length.
        try {
            parseParam(buffer);
            parsePropLine(buffer);
        } catch (Exception e) {
            QDLog.e(TAG, "error cmd !!!\n" + toString());
            e.printStackTrace();

        }
        contentData = readContent(buffer);
    }

    /**
     * Splits on single spaces, so an empty first line yields one "" parameter, and two spaces in a
     * row yield an empty entry between them.
     */
    private void parseParam(QDDataBuffer cmdData) throws UnsupportedEncodingException {
        QDDataBuffer paramData = readLine(cmdData);
        String[] tmp = new String(paramData.getBytes(), "UTF8").split(" ");
        for(String t : tmp){
            cmdParams.add(t);
        }
    }

    private void parsePropLine(QDDataBuffer cmdData) throws UnsupportedEncodingException {
        QDDataBuffer line = readLine(cmdData);
        byte[] tmp = line.getBytes();
        // Stops at the empty line that packageParamAndPropToString writes after the properties, or
        // when the buffer runs out. Keys are lowercased so that getProp can find them.
        while (tmp != null && tmp.length != 0) {
            String sTmp = new String(tmp, "UTF8");
            // 截取第一个冒号之前的字符
            String[] attrVal = QDStringUtil.splitByFirstChar(sTmp, ":");
            attrVal[0] = attrVal[0].toLowerCase(Locale.getDefault());
            cmdProps.put(attrVal[0], attrVal[1]);
            line = readLine(cmdData);
            tmp = line.getBytes();
        }
    }

    public static QDDataBuffer readLine(QDDataBuffer cmdData) {
        int lineLen = findNextCF(cmdData);
        QDDataBuffer out = cmdData.read(lineLen);
        // Consumes the newline so the next read starts on the following line.
        cmdData.skip(1);//跳过 \n
        return out;
    }

    public static int findNextCF(QDDataBuffer buffer) {
        return buffer.findNextChar('\n');
    }

    private QDDataBuffer readContent(QDDataBuffer cmdData) {
        // A missing or non-numeric content-length gives 0, which produces an empty buffer instead
        // of a read.
        int len = getPropToInt("content-length");
        if (len == 0) return new QDDataBuffer();
        return cmdData.read(len);
    }

    public String getContent() {
        return contentData.getDataString();
    }

    public void setContent(byte[] content) {
        // A null array leaves content-length unset.
        if( content != null ) setProp("content-length",content.length + "");
        contentData.writeByteArray(content);
    }

    // content-length 按 UTF8 字节长度计算
    public void setContent(String content) {
        // Null or empty text adds nothing and sets no content-length.
        if(TextUtils.isEmpty(content)) return;
        byte[] cb = null;
        try {
            // Byte length, not character length: "héllo" has 5 characters but 6 UTF-8 bytes, so
            // content-length becomes 6.
            cb = content.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            cb = content.getBytes();
        }
        if(!TextUtils.isEmpty(content)) setProp("content-length",cb.length+"");
        contentData.writeByteArray(cb);
    }

    public InputStream getContentStream() {
        return contentData.readBufferByStream();
    }

    public byte[] getContentBytes() {
        return contentData.readBufferToByteArray();
    }

    /**
     * Text rendering, used in parseData's error log. As a side effect it overwrites the head's
     * length with 16 plus the text length plus the content length.
     */
    @Override
    // 生成命令文本
    public String toString() {
        // 拼接参数和属性
        String paramAndProp = packageParamAndPropToString();

        //拼接长度
        cmdHead.setCmdLength(16 + paramAndProp.length() + contentData.getLength());

        StringBuilder out = new StringBuilder();

        // 添加头部信息
        out.append(cmdHead.toString()).append("\n");

        out.append(paramAndProp);

        out.append(contentData.getDataString());

        return out.toString();
    }

    /**
     * Params "a" and "b" with the property x=1 produce "a b\nx:1\n\n". The trailing space is
     * removed, with no parameters the first line is just "\n", and property order follows HashMap
     * iteration rather than insertion order.
     */
    private String packageParamAndPropToString() {
        StringBuilder paramAndProp = new StringBuilder();
        // 添加参数
        for (String param : cmdParams) {
            paramAndProp.append(param).append(" ");
        }
        if (cmdParams.size() != 0) {
            paramAndProp.deleteCharAt(paramAndProp.length() - 1);
        }
        paramAndProp.append("\n");
        //生成属性集合字符串
        for (String key : cmdProps.keySet()) {
            paramAndProp.append(key).append(":").append(cmdProps.get(key)).append("\n");
        }
        // This blank line ends the property block, and parsePropLine stops when it reaches it.
        paramAndProp.append("\n");
        return paramAndProp.toString();
    }

    public QDCmdHead getHead() {
        return cmdHead;
    }

}
