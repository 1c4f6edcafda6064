/*
 * Stores or reads one entry in the private SharedPreferences file named by key. The typed put or
 * get is chosen from the runtime class name of the value or default: String, Integer, Boolean,
 * Float or Long. putValue commits synchronously. getValue returns null for any other type.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPrefsHelper {
    /**
     * A null value throws NullPointerException at getClass. A value of another type, such as
     * Double, writes nothing, though commit still runs.
     */
    public static void putValue(Context context, String key, String keyName, Object value) {
        String type = value.getClass().getSimpleName();
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences.Editor editor = context.getSharedPreferences(key, 0).edit();
        if ("String".equals(type)) {
            editor.putString(keyName, (String) value);
        } else if ("Integer".equals(type)) {
            editor.putInt(keyName, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(keyName, (Boolean) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(keyName, (Float) value);
        } else if ("Long".equals(type)) {
            editor.putLong(keyName, (Long) value);
        }
        // commit writes on the calling thread before returning, unlike apply.
        editor.commit();
    }

    /**
     * The default fixes the read type. Asking with an Integer default for a key stored as a String
     * makes getInt throw ClassCastException. A null default throws NullPointerException.
     */
    public static Object getValue(Context context, String key, String keyName, Object defaultValue) {
        String type = defaultValue.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(key, 0);
        if ("String".equals(type)) {
            return sharedPreferences.getString(keyName, (String) defaultValue);
        }
        if ("Integer".equals(type)) {
            return sharedPreferences.getInt(keyName, (Integer) defaultValue);
        }
        if ("Boolean".equals(type)) {
            return sharedPreferences.getBoolean(keyName, (Boolean) defaultValue);
        }
        if ("Float".equals(type)) {
            return sharedPreferences.getFloat(keyName, (Float) defaultValue);
        }
        if ("Long".equals(type)) {
            return sharedPreferences.getLong(keyName, (Long) defaultValue);
        }
        return null;
    }
}
