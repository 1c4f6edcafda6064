/*
 * Stores per-user settings in Android SharedPreferences. A singleton keeps a file name built from
 * the logged-in user id and session id. Each getter or setter opens that file through the client's
 * Context and reads or writes one key. Every accessor first checks that QDClient has a Context:
 * with none, getters return a fixed fallback and setters do nothing. getInstance must run before
 * the accessors so that spName is set, and reset clears both the name and the singleton so the
 * next getInstance rebuilds them for whoever is then logged in.
 */
package com.eldanix.base.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.eldanix.base.QDClient;
import com.eldanix.base.model.QDLoginInfo;

public class QDSDKConfig {

    /**
     * Font sizes for message text. Only SIZE_NORMAL is used here, as the default of
     * getMsgTextSize, and setConfigMsgTextSize stores any int without limiting it to these values.
     */
    public static final int SIZE_LARGE = 18;
    public static final int SIZE_NORMAL = 16;
    public static final int SIZE_SMALL = 14;
    /**
     * The string values, not the constant names, are the keys written to the preferences file, so
     * changing one leaves values saved under the old string unread.
     */
    public static final String CONFIG_APP_MERGE = "appMerge";
    public static final String CONFIG_CHAT_GROUPING = "chatGrouping";
    public static final String CONFIG_FINGERPRINT = "fingerprint";
    public static final String CONFIG_HOOK = "hook";
    public static final String CONFIG_IS_FIRST_LOGIN = "isFirstLogin";
    public static final String CONFIG_MSG_TAB_ID = "msgTabId";
    public static final String CONFIG_MSG_TEXT_SIZE = "msgTextSize";
    public static final String CONFIG_MUTE = "mute";
    public static final String CONFIG_NEW_DEAL_MSG = "newDealMsg";
    public static final String CONFIG_NOTICE = "notice";
    public static final String CONFIG_SCHEDULE_CALENDAR_UNFOCUS_LIST = "calendarUnfocusList";
    public static final String CONFIG_SCHEDULE_MODE = "scheduleMode";
    public static final String CONFIG_SOUND = "sound";
    public static final String CONFIG_TEXT_COLOR = "textColor";
    public static final String CONFIG_TYPEFACE = "typaface";
    public static final String CONFIG_VIBRATE = "vibrate";
    public static final String CONFIG_WEB_TOKEN = "webToken";
    public static final String CONFIG_WEB_VALIDITY = "webValidity";
    public static final String CONFIG_WORK_ID = "workId";
    /**
     * Name of the preferences file shared by every accessor. It is static, so it keeps its value
     * when the instance is dropped, until reset empties it.
     */
    public static String spName;
    /**
     * Lazily created singleton; reset sets it back to null so getInstance makes a new one.
     */
    public static QDSDKConfig instance;

    public static QDSDKConfig getInstance() {
        // Locking on the class keeps two first callers from creating two instances or building the
        // name twice.
        synchronized (QDSDKConfig.class) {
            if (instance == null) {
                instance = new QDSDKConfig();
            }
            // The name is built only while empty, so it stays fixed across later logins until
            // reset clears it. For user id 42 and session id 7 it becomes sp_42_7.
            if (TextUtils.isEmpty(spName)) {
                // preferences file is per logged-in user and session
                spName = "sp_" + QDLoginInfo.getInstance().getUserId()
                        + "_" + QDLoginInfo.getInstance().getSsid();
            }
        }
        return instance;
    }


    /**
     * Reads whether fingerprint use is on: false when there is no Context or the key was never
     * written.
     */
    public boolean getConfigFingerprint() {
        if (QDClient.getInstance().getContext() == null) {
            return false;
        }
        // getSharedPreferences with the same name returns the same preferences object each call,
        // so a value written by a setter is seen here.
        return QDClient.getInstance().getContext().getSharedPreferences(spName, Context.MODE_PRIVATE)
                .getBoolean(CONFIG_FINGERPRINT, false);
    }

    /**
     * Defaults to true both with no Context and with no stored key, so a fresh file for a user
     * reads as a first login until setConfigIsFirstLogin(false) is saved.
     */
    public boolean getConfigIsFirstLogin() {
        if (QDClient.getInstance().getContext() == null) {
            return true;
        }
        return QDClient.getInstance().getContext().getSharedPreferences(spName, Context.MODE_PRIVATE)
                .getBoolean(CONFIG_IS_FIRST_LOGIN, true);
    }

    /**
     * Returns an empty string rather than null when nothing is stored, so callers can test isEmpty
     * without a null check.
     */
    public String getConfigMsgTabId() {
        if (QDClient.getInstance().getContext() == null) {
            return "";
        }
        return QDClient.getInstance().getContext().getSharedPreferences(spName, Context.MODE_PRIVATE)
                .getString(CONFIG_MSG_TAB_ID, "");
    }

    /**
     * The list is kept as one string; any splitting or joining is left to callers, since only the
     * raw value is stored here.
     */
    public String getConfigScheduleCalendarUnfocusList() {
        if (QDClient.getInstance().getContext() == null) {
            return "";
        }
        return QDClient.getInstance().getContext().getSharedPreferences(spName, Context.MODE_PRIVATE)
                .getString(CONFIG_SCHEDULE_CALENDAR_UNFOCUS_LIST, "");
    }

    /**
     * Mode values are plain ints, with 0 returned both for a missing key and for a missing
     * Context.
     */
    public int getConfigScheduleMode() {
        if (QDClient.getInstance().getContext() == null) {
            return 0;
        }
        return QDClient.getInstance().getContext().getSharedPreferences(spName, Context.MODE_PRIVATE)
                .getInt(CONFIG_SCHEDULE_MODE, 0);
    }

    /**
     * Returns the stored int, or 0 if none was saved, which is also the value with no Context.
     */
    public int getConfigTextColor() {
        if (QDClient.getInstance().getContext() == null) {
            return 0;
        }
        return QDClient.getInstance().getContext().getSharedPreferences(spName, Context.MODE_PRIVATE)
                .getInt(CONFIG_TEXT_COLOR, 0);
    }

    /**
     * Same shape as the colour getter: an int code with 0 as the unset value.
     */
    public int getConfigTypeface() {
        if (QDClient.getInstance().getContext() == null) {
            return 0;
        }
        return QDClient.getInstance().getContext().getSharedPreferences(spName, Context.MODE_PRIVATE)
                .getInt(CONFIG_TYPEFACE, 0);
    }

    /**
     * Falls back to SIZE_NORMAL (16) in both cases, so a user who never chose a size gets the
     * middle of the 14 to 18 constants.
     */
    public int getMsgTextSize() {
        if (QDClient.getInstance().getContext() == null) {
            return SIZE_NORMAL;
        }
        return QDClient.getInstance().getContext().getSharedPreferences(spName, Context.MODE_PRIVATE)
                .getInt(CONFIG_MSG_TEXT_SIZE, SIZE_NORMAL);
    }

    /**
     * Token and validity are stored under separate keys by separate setters, so reading one says
     * nothing about whether the other was written.
     */
    public String getWebToken() {
        if (QDClient.getInstance().getContext() == null) {
            return "";
        }
        return QDClient.getInstance().getContext().getSharedPreferences(spName, Context.MODE_PRIVATE)
                .getString(CONFIG_WEB_TOKEN, "");
    }

    /**
     * getLong matches the putLong in setWebValidity; reading this key with getInt would throw a
     * ClassCastException, since SharedPreferences keeps the stored type.
     */
    public long getWebValidity() {
        if (QDClient.getInstance().getContext() == null) {
            return 0;
        }
        return QDClient.getInstance().getContext().getSharedPreferences(spName, Context.MODE_PRIVATE)
                .getLong(CONFIG_WEB_VALIDITY, 0);
    }

    /**
     * Empty string when unset or when there is no Context.
     */
    public String getWorkId() {
        if (QDClient.getInstance().getContext() == null) {
            return "";
        }
        return QDClient.getInstance().getContext().getSharedPreferences(spName, Context.MODE_PRIVATE)
                .getString(CONFIG_WORK_ID, "");
    }

    /**
     * The boolean getters share one shape: no Context gives a fixed fallback, otherwise the stored
     * value or the key's default.
     */
    public boolean isAppMerge() {
        if (QDClient.getInstance().getContext() == null) {
            return false;
        }
        return QDClient.getInstance().getContext().getSharedPreferences(spName, Context.MODE_PRIVATE)
                .getBoolean(CONFIG_APP_MERGE, false);
    }

    /**
     * With a Context, an unset key reads as true, so grouping counts as on until
     * setChatGrouping(false) is saved.
     */
    public boolean isChatGrouping() {
        if (QDClient.getInstance().getContext() == null) {
            return false;
        }
        return QDClient.getInstance().getContext().getSharedPreferences(spName, Context.MODE_PRIVATE)
                .getBoolean(CONFIG_CHAT_GROUPING, true);
    }

    public boolean isHaveHook() {
        if (QDClient.getInstance().getContext() == null) {
            return false;
        }
        return QDClient.getInstance().getContext().getSharedPreferences(spName, Context.MODE_PRIVATE)
                .getBoolean(CONFIG_HOOK, false);
    }

    /**
     * False when nothing is stored, so mute is off by default.
     */
    public boolean isHaveMute() {
        if (QDClient.getInstance().getContext() == null) {
            return false;
        }
        return QDClient.getInstance().getContext().getSharedPreferences(spName, Context.MODE_PRIVATE)
                .getBoolean(CONFIG_MUTE, false);
    }

    public boolean isHaveNewDealMsg() {
        if (QDClient.getInstance().getContext() == null) {
            return false;
        }
        return QDClient.getInstance().getContext().getSharedPreferences(spName, Context.MODE_PRIVATE)
                .getBoolean(CONFIG_NEW_DEAL_MSG, false);
    }

    public boolean isHaveNotice() {
        if (QDClient.getInstance().getContext() == null) {
            return false;
        }
        return QDClient.getInstance().getContext().getSharedPreferences(spName, Context.MODE_PRIVATE)
                .getBoolean(CONFIG_NOTICE, false);
    }

    /**
     * Reads as true in both branches when nothing is saved, so sound counts as on by default.
     */
    public boolean isHaveSound() {
        if (QDClient.getInstance().getContext() == null) {
            return true;
        }
        return QDClient.getInstance().getContext().getSharedPreferences(spName, Context.MODE_PRIVATE)
                .getBoolean(CONFIG_SOUND, true);
    }

    /**
     * With a Context and no stored key this yields true, the same default as isChatGrouping.
     */
    public boolean isHaveVibrate() {
        if (QDClient.getInstance().getContext() == null) {
            return false;
        }
        return QDClient.getInstance().getContext().getSharedPreferences(spName, Context.MODE_PRIVATE)
                .getBoolean(CONFIG_VIBRATE, true);
    }

    /**
     * Must run before settings for another user or session are used, because getInstance only
     * rebuilds spName when it is empty. Files already on disk are left as they are.
     */
    public void reset() {
        // Emptying the name is what makes getInstance recompute it; nulling only the instance
        // would keep pointing at the previous file.
        spName = "";
        instance = null;
    }

    /**
     * Setters share one pattern: with no Context the value is dropped without notice; otherwise
     * one key is put and applied.
     */
    public void setAppMerge(boolean appMerge) {
        if (QDClient.getInstance().getContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = QDClient.getInstance().getContext()
                .getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putBoolean(CONFIG_APP_MERGE, appMerge);
            // apply updates the in-memory copy at once and writes to disk in the background, so a
            // following getter sees the new value even before the write finishes.
            editor.apply();
        }
    }

    public void setChatGrouping(boolean grouping) {
        if (QDClient.getInstance().getContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = QDClient.getInstance().getContext()
                .getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putBoolean(CONFIG_CHAT_GROUPING, grouping);
            editor.apply();
        }
    }

    public void setConfigFingerprint(boolean useFingerprint) {
        if (QDClient.getInstance().getContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = QDClient.getInstance().getContext()
                .getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putBoolean(CONFIG_FINGERPRINT, useFingerprint);
            editor.apply();
        }
    }

    public void setConfigHook(boolean hook) {
        if (QDClient.getInstance().getContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = QDClient.getInstance().getContext()
                .getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putBoolean(CONFIG_HOOK, hook);
            editor.apply();
        }
    }

    /**
     * Saving false here makes later getConfigIsFirstLogin calls return false for this file only;
     * another user's file still starts at true.
     */
    public void setConfigIsFirstLogin(boolean isFirstLogin) {
        if (QDClient.getInstance().getContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = QDClient.getInstance().getContext()
                .getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putBoolean(CONFIG_IS_FIRST_LOGIN, isFirstLogin);
            editor.apply();
        }
    }

    public void setConfigMsgTabId(String id) {
        if (QDClient.getInstance().getContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = QDClient.getInstance().getContext()
                .getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            // A null id is treated by SharedPreferences as removing the key, after which
            // getConfigMsgTabId returns an empty string.
            editor.putString(CONFIG_MSG_TAB_ID, id);
            editor.apply();
        }
    }

    public void setConfigMsgTextSize(int size) {
        if (QDClient.getInstance().getContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = QDClient.getInstance().getContext()
                .getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            // Any int is stored as given, so a size outside 14 to 18 is read back unchanged by
            // getMsgTextSize.
            editor.putInt(CONFIG_MSG_TEXT_SIZE, size);
            editor.apply();
        }
    }

    public void setConfigMute(boolean mute) {
        if (QDClient.getInstance().getContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = QDClient.getInstance().getContext()
                .getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putBoolean(CONFIG_MUTE, mute);
            editor.apply();
        }
    }

    public void setConfigNewDealMsg(boolean isNewDealMsg) {
        if (QDClient.getInstance().getContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = QDClient.getInstance().getContext()
                .getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putBoolean(CONFIG_NEW_DEAL_MSG, isNewDealMsg);
            editor.apply();
        }
    }

    public void setConfigNotice(boolean show) {
        if (QDClient.getInstance().getContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = QDClient.getInstance().getContext()
                .getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putBoolean(CONFIG_NOTICE, show);
            editor.apply();
        }
    }

    public void setConfigScheduleCalendarUnfocusList(String list) {
        if (QDClient.getInstance().getContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = QDClient.getInstance().getContext()
                .getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            // The whole list is replaced by this single string; nothing here merges it with the
            // value already stored.
            editor.putString(CONFIG_SCHEDULE_CALENDAR_UNFOCUS_LIST, list);
            editor.apply();
        }
    }

    public void setConfigScheduleMode(int mode) {
        if (QDClient.getInstance().getContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = QDClient.getInstance().getContext()
                .getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            // Overwrites the previous mode; getConfigScheduleMode returns 0 only when no mode has
            // ever been saved.
            editor.putInt(CONFIG_SCHEDULE_MODE, mode);
            editor.apply();
        }
    }

    public void setConfigSound(boolean sound) {
        if (QDClient.getInstance().getContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = QDClient.getInstance().getContext()
                .getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putBoolean(CONFIG_SOUND, sound);
            editor.apply();
        }
    }

    public void setConfigTextColor(int color) {
        if (QDClient.getInstance().getContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = QDClient.getInstance().getContext()
                .getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            // Stored as a plain int, read back by getConfigTextColor with 0 as its unset value.
            editor.putInt(CONFIG_TEXT_COLOR, color);
            editor.apply();
        }
    }

    public void setConfigTypeface(int typeface) {
        if (QDClient.getInstance().getContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = QDClient.getInstance().getContext()
                .getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            // Written under the key string of CONFIG_TYPEFACE, which is also what
            // getConfigTypeface reads.
            editor.putInt(CONFIG_TYPEFACE, typeface);
            editor.apply();
        }
    }

    public void setConfigVibrate(boolean vibrate) {
        if (QDClient.getInstance().getContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = QDClient.getInstance().getContext()
                .getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            // Saving false is the only way to make isHaveVibrate return false when a Context
            // exists, since the unset default there is true.
            editor.putBoolean(CONFIG_VIBRATE, vibrate);
            editor.apply();
        }
    }

    /**
     * Stored in the file for the current user and session, so after reset and a new session id,
     * getWebToken reads a different file and returns an empty string until this is called again.
     */
    public void setWebToken(String id) {
        if (QDClient.getInstance().getContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = QDClient.getInstance().getContext()
                .getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putString(CONFIG_WEB_TOKEN, id);
            editor.apply();
        }
    }

    public void setWebValidity(long date) {
        if (QDClient.getInstance().getContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = QDClient.getInstance().getContext()
                .getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            // Stored as a long so that getWebValidity can read it back with getLong.
            editor.putLong(CONFIG_WEB_VALIDITY, date);
            editor.apply();
        }
    }

    public void setWorkId(String id) {
        if (QDClient.getInstance().getContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = QDClient.getInstance().getContext()
                .getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            // As with the other string setters, a null id removes the key, and getWorkId then
            // returns an empty string.
            editor.putString(CONFIG_WORK_ID, id);
            editor.apply();
        }
    }
}
