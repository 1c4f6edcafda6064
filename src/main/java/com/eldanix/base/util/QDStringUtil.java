/*
 * Converts strings for the text protocol and for XML, and parses numbers with fallbacks.
 * DeCodeString undoes EnCodeString's percent escaping, and DecodeXmlString undoes EncodeXmlString.
 * All four encoders and decoders map null to an empty string. The strTo* parsers accept only plain
 * digit strings, so signs, decimal points and spaces all yield the default value.
 */
package com.eldanix.base.util;

import android.text.TextUtils;

public class QDStringUtil {
    /** LOG TAG */
    public static final String TAG = "QDStringUtil";

    /**
     * http头中的转义字符
     */
    public static String DeCodeString(String str) {

        if (str == null) {
            return "";
        }
        if (str.indexOf("%") == -1) {
            return str;
        }

        // Scans left to right, rewriting str as it goes; after each replacement i moves past the
        // produced character, so that character is never decoded again. Each '%' must be followed
        // by another '%' or by two hex digits, otherwise charAt reads past the end and throws.
        // Example: in "a%41b", 4 × 16 + 1 = 65 gives 'A', so the result is "aAb".
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '%') {
                if (str.charAt(i + 1) == '%') {
                    str = str.substring(0, i) + str.substring(i + 1);
                }
                else {
                    // HexStr to Char
                    char c1 = (char) str.charAt(i + 1);
                    if (c1 >= 'A') {
                        // Masking with 0xDF upper-cases a letter, so 'a' and 'A' both give 10.
                        c1 = (char) ((c1 & 0xDF) - 'A' + 10);
                    }
                    else {
                        c1 = (char) (c1 - '0');
                    }
                    char c2 = (char) str.charAt(i + 2);
                    if (c2 >= 'A') {
                        c2 = (char) ((c2 & 0xDF) - 'A' + 10);
                    }
                    else {
                        c2 = (char) (c2 - '0');
                    }
                    c = (char) (c1 * 16 + c2);

                    str = str.substring(0, i) + c + str.substring(i + 3);
                }
            }
        }
        return str;
    }

    public static String DecodeXmlString(String str) {
        if (str == null) {
            return "";
        }
        // "&amp;" is decoded last so that "&amp;lt;" becomes "&lt;" and not "<".
        return str.replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "\'").replace("&quot;", "\"")
                .replace("&amp;", "&");
    }

    public static String EnCodeString(String str) {
        if (str == null) {
            return "";
        }
        // '%' is doubled first so that the '%' of the inserted "%20" and "%0A" escapes is not
        // doubled again.
        return str.replace("%", "%%").replace(" ", "%20").replace("\n", "%0A");

    }

    public static String EncodeXmlString(String str) {
        if (str == null) {
            return "";
        }
        // '&' is escaped first so that the '&' of entities added later is not escaped twice.
        return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\'", "&apos;")
                .replace("\"", "&quot;");
    }

    public static String[] splitByFirstChar(String key, String spliteChar) {
        String[] ret = new String[2];
        int index = key.indexOf(spliteChar);
        // Returns null when the separator is missing or is the first character. The value skips
        // only one character past index, so spliteChar should be one character long, e.g. "a:b"
        // gives ["a", "b"].
        if (index <= 0)
            return null;
        ret[0] = key.substring(0, index);
        ret[1] = key.substring(index + 1);
        return ret;
    }

    public static Double strToDouble(String fnum) {
        double num = 0;
        if (!TextUtils.isEmpty(fnum) && TextUtils.isDigitsOnly(fnum)) {
            num = Double.valueOf(fnum);
        }
        return num;
    }
    public static int strToInt(String num) {
        int inum = 0;
        if (!TextUtils.isEmpty(num) && TextUtils.isDigitsOnly(num)) {
            // A digit string beyond the int range still passes isDigitsOnly, and Integer.valueOf
            // then throws NumberFormatException.
            inum = Integer.valueOf(num);
        }
        return inum;
    }

    /**
     * 转换，无效时返回 Integer.MAX_VALUE
     */
    public static int strToIntMax(String num) {
        int inum = Integer.MAX_VALUE;
        if (!TextUtils.isEmpty(num) && TextUtils.isDigitsOnly(num)) {
            inum = Integer.valueOf(num);
        }
        return inum;
    }

    public static int strToLevel(String num) {
        int inum = 99;
        if (!TextUtils.isEmpty(num) && TextUtils.isDigitsOnly(num)) {
            inum = Integer.valueOf(num);
        }
        return inum;
    }

    public static long strToLong(String num) {
        long inum = 0;
        if (!TextUtils.isEmpty(num) && TextUtils.isDigitsOnly(num)) {
            inum = Long.valueOf(num);
        }
        return inum;
    }
    public static int strToInt(String num, int defInt) {
        int inum = defInt;
        if (!TextUtils.isEmpty(num) && TextUtils.isDigitsOnly(num)) {
            inum = Integer.valueOf(num);
        }
        return inum;
    }

}
