/*
 * Applies a login reply to the shared QDLoginInfo singleton: positional params give ids and names,
 * and properties give the time offset, server addresses, file limit, authentication hash,
 * do-not-disturb settings and profile data, after which save persists them. It then configures
 * QDEncryptUtil with this reply's message secret and type and updates the client's QDSystemOption
 * login flag and password. Most missing values are reset to "" or 0 rather than left over from an
 * earlier session; the exceptions are noted below.
 */
package com.eldanix.base.command.response;

import android.text.TextUtils;

import com.eldanix.base.QDClient;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.model.QDSystemOption;
import com.eldanix.base.util.QDStringUtil;
import com.eldanix.base.util.QDUtil;
import com.eldanix.base.util.encrypt.QDAES256;
import com.eldanix.base.util.encrypt.QDEncryptUtil;
import com.eldanix.base.util.encrypt.QDSHA;

import java.util.Map;

import com.google.gson.JsonObject;

public class QDResponseLGN extends ABSResponse {


    public QDResponseLGN(QDResponse response) {
        super(response);
    }

    @Override
    public void transResponse(QDResponse response) {
        // The token and its expiry are cleared before any new values are applied.
        QDLoginInfo.getInstance().setToken("");
        QDLoginInfo.getInstance().setTokenExpireTime(0);
        QDLoginInfo.getInstance().setLogin(true);
        // Parameters 0 to 3 and 5 give user id, ssid, user name, session id and account; parameter
        // 4 is not read here.
        QDLoginInfo.getInstance().setUserId(response.getParam(0));
        QDLoginInfo.getInstance().setSsid(response.getParam(1));
        QDLoginInfo.getInstance().setUserName(response.getParam(2));
        QDLoginInfo.getInstance().setSessionId(response.getParam(3));
        QDLoginInfo.getInstance().setAccount(response.getParam(5));

        // The full property map is saved as JSON config and reused for the lookups below.
        Map<String, String> map = response.getAllProps();

        QDLoginInfo.getInstance().setConfig(QDGson.getGson().toJson(map));

        long gmtTime = QDUtil.strDateToLong(QDUtil.gmt2local(response.getProp("stime"), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
        // stime is converted from GMT to local text and back to a time value; truncating device
        // time to whole seconds, e.g. 10500 ms becomes 10000, a server time of 15000 gives an
        // offset of 5000.
        long offsetTime = gmtTime - System.currentTimeMillis() / 1000 * 1000;  //本地存储的是秒级别的
        QDLoginInfo.getInstance().setOffsetTime(offsetTime);
        QDLoginInfo.getInstance().setScname(response.getProp("scname"));

        String serverinfo = response.getProp("serverinfo");
        if (!TextUtils.isEmpty(serverinfo)) {
            // Each of the keys "7", "20", "21", "22" and "extserver" sets one address; an absent
            // key keeps its earlier value, while an empty serverinfo clears all five.
            JsonObject jsonObject = QDGson.getGson().fromJson(serverinfo, JsonObject.class);
            if (jsonObject.has("7")) {
                //文件服务器
                QDLoginInfo.getInstance().setFileServer(jsonObject.get("7").getAsString());
            }

            if (jsonObject.has("20")) {
                //API服务器地址
                QDLoginInfo.getInstance().setWebApiServer(jsonObject.get("20").getAsString());
            }
            if (jsonObject.has("21")) {
                //上传文件服务器（web）
                QDLoginInfo.getInstance().setWebFileServer(jsonObject.get("21").getAsString());
            }
            if (jsonObject.has("22")) {
                //语音文件服务器地址
                QDLoginInfo.getInstance().setMediaServer(jsonObject.get("22").getAsString());
            }

            if (jsonObject.has("extserver")) { //扩展服务器地址
                // extserver is kept as its whole nested object serialized back to JSON text.
                QDLoginInfo.getInstance().setExtServer(jsonObject.get("extserver").getAsJsonObject().toString());
            }

        } else {
            QDLoginInfo.getInstance().setFileServer("");
            QDLoginInfo.getInstance().setWebApiServer("");
            QDLoginInfo.getInstance().setWebFileServer("");
            QDLoginInfo.getInstance().setMediaServer("");
            QDLoginInfo.getInstance().setExtServer("");
        }


        String imace = response.getProp("imace");
        if (!TextUtils.isEmpty(imace)) {
            JsonObject jsonObject = QDGson.getGson().fromJson(imace, JsonObject.class);
            // Only filesize is read; an imace without it keeps the previous limit, while a missing
            // imace sets 0.
            if (jsonObject.has("filesize")) {
                QDLoginInfo.getInstance().setFileLimit(jsonObject.get("filesize").getAsInt());
            }
        } else {
            QDLoginInfo.getInstance().setFileLimit(0);
        }

//解密appsecret
        String appsecret = map.get("appsecret");
        // The decrypted secret is prefixed with the domain already stored in QDLoginInfo, which
        // this method does not set, and hashed with SHA-256; any failure is printed and leaves
        // authen unchanged.
        if (!TextUtils.isEmpty(appsecret)) {
            try {
                String token = new String(QDAES256.decryptPwd(appsecret), "utf-8");
                String hasToken = QDSHA.SHA256(QDLoginInfo.getInstance().getDomain() + token);

                QDLoginInfo.getInstance().setAuthen(hasToken);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String logintoken = response.getProp("logintoken");
        // A missing logintoken keeps the stored one, which setPassword reads at the end.
        if (!TextUtils.isEmpty(logintoken)) {
            QDLoginInfo.getInstance().setLoginToken(logintoken);
        }

        String noDisturbingStyle = map.get("no_disturbing_style");
        if (TextUtils.isEmpty(noDisturbingStyle)) {
            QDLoginInfo.getInstance().setDisturbStyle(0);
        } else {
            // The value must be an integer string; Integer.valueOf throws on anything else and the
            // exception leaves the constructor.
            QDLoginInfo.getInstance().setDisturbStyle(Integer.valueOf(noDisturbingStyle));
        }

        String verifyToken = map.get("verifytoken");
        if (TextUtils.isEmpty(verifyToken)) {
            QDLoginInfo.getInstance().setVerifyToken("");
        } else {
            QDLoginInfo.getInstance().setVerifyToken(verifyToken);
        }


        String startTime = map.get("no_disturbing_start");
        String endTime = map.get("no_disturbing_end");

        // Values shorter than three characters count as missing: "9" falls back to "2300", while
        // "930" is kept.
        if (TextUtils.isEmpty(startTime) || startTime.length() < 3) {
            QDLoginInfo.getInstance().setDisturbStart("2300");
        } else {
            QDLoginInfo.getInstance().setDisturbStart(startTime);
        }
        // Same rule for the end time, which defaults to "0800".
        if (TextUtils.isEmpty(endTime) || endTime.length() < 3) {
            QDLoginInfo.getInstance().setDisturbEnd("0800");
        } else {
            QDLoginInfo.getInstance().setDisturbEnd(endTime);
        }

        String strDisturbMobile = map.get("no_disturbing_mobile");
        if (TextUtils.isEmpty(strDisturbMobile)) {
            QDLoginInfo.getInstance().setNoDisturbingMobile(0);
        } else {
            QDLoginInfo.getInstance().setNoDisturbingMobile(QDStringUtil.strToInt(strDisturbMobile));
        }

        // %20 sequences become spaces before parsing; a null or empty userinfo turns into "" and
        // takes the reset branch.
        String userInfo = TextUtils.isEmpty(map.get("userinfo")) ? "" : map.get("userinfo").replaceAll("%20", " ");

        if (!TextUtils.isEmpty(userInfo)) {
            JsonObject jsonObject = QDGson.getGson().fromJson(userInfo, JsonObject.class);
            // These eight keys are read without a has check, so each must be present in userinfo.
            QDLoginInfo.getInstance().setUserIcon(jsonObject.get("avatar").getAsString());
            QDLoginInfo.getInstance().setEmail(jsonObject.get("email").getAsString());
            QDLoginInfo.getInstance().setIntro(jsonObject.get("intro").getAsString());
            QDLoginInfo.getInstance().setMobile(jsonObject.get("mobile").getAsString());
            QDLoginInfo.getInstance().setPhone(jsonObject.get("phone").getAsString());
            QDLoginInfo.getInstance().setLevelInfo(jsonObject.get("seclevel_info").getAsString());
            QDLoginInfo.getInstance().setSex(jsonObject.get("sex").getAsInt());
            QDLoginInfo.getInstance().setJob(jsonObject.get("title").getAsString());
            QDLoginInfo.getInstance().setIntro(jsonObject.has("intro") ? jsonObject.get("intro").getAsString() : "");
            // extdata1 to extdata5, mm_level and user_type are optional: absent keys become "" or
            // 0.
            QDLoginInfo.getInstance().setExtData1(jsonObject.has("extdata1") ? jsonObject.get("extdata1").getAsString() : "");
            QDLoginInfo.getInstance().setExtData2(jsonObject.has("extdata2") ? jsonObject.get("extdata2").getAsString() : "");
            QDLoginInfo.getInstance().setExtData3(jsonObject.has("extdata3") ? jsonObject.get("extdata3").getAsString() : "");
            QDLoginInfo.getInstance().setExtData4(jsonObject.has("extdata4") ? jsonObject.get("extdata4").getAsString() : "");
            QDLoginInfo.getInstance().setExtData5(jsonObject.has("extdata5") ? jsonObject.get("extdata5").getAsString() : "");
            QDLoginInfo.getInstance().setMmLevel(jsonObject.has("mm_level") ? jsonObject.get("mm_level").getAsInt() : 0);
            QDLoginInfo.getInstance().setUserType(jsonObject.has("user_type") ? jsonObject.get("user_type").getAsInt() : 0);
        } else {
            // Without userinfo every profile field is reset so nothing from an earlier login
            // remains.
            QDLoginInfo.getInstance().setUserIcon("");
            QDLoginInfo.getInstance().setEmail("");
            QDLoginInfo.getInstance().setIntro("");
            QDLoginInfo.getInstance().setMobile("");
            QDLoginInfo.getInstance().setPhone("");
            QDLoginInfo.getInstance().setLevelInfo("");
            QDLoginInfo.getInstance().setSex(0);
            QDLoginInfo.getInstance().setJob("");
            QDLoginInfo.getInstance().setIntro("");
            QDLoginInfo.getInstance().setExtData1("");
            QDLoginInfo.getInstance().setExtData2("");
            QDLoginInfo.getInstance().setExtData3("");
            QDLoginInfo.getInstance().setExtData4("");
            QDLoginInfo.getInstance().setExtData5("");
            QDLoginInfo.getInstance().setMmLevel(0);
            QDLoginInfo.getInstance().setUserType(0);
        }

        if (TextUtils.isEmpty(map.get("owndeptinfo"))) {
            QDLoginInfo.getInstance().setOwnDeptInfo("");
        } else {
            // Like userinfo, owndeptinfo has %20 replaced by spaces.
            QDLoginInfo.getInstance().setOwnDeptInfo(map.get("owndeptinfo").replaceAll("%20", " "));
        }
        // Runs after all QDLoginInfo fields are set and before setPassword reads the login token
        // back.
        QDLoginInfo.getInstance().save();

        // msgentype is read as an int through getPropToInt, together with msgsecret from this
        // reply.
        QDEncryptUtil.getInstance().init(response.getProp("msgsecret"), response.getPropToInt("msgentype"));

        QDSystemOption qdSystemOption = QDClient.getInstance().getOption();
        // A null option skips this block; otherwise the login flag becomes 2 and the password
        // becomes the login token, with mode 2 when isEntry is true and 0 otherwise.
        if (qdSystemOption != null) {
            qdSystemOption.setLoginFlag(2);
            if(qdSystemOption.isEntry()){
                qdSystemOption.setPassword(QDLoginInfo.getInstance().getLoginToken(), 2);
            }else{
                qdSystemOption.setPassword(QDLoginInfo.getInstance().getLoginToken(), 0);
            }

        }
    }


}
