package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Audio helpers of the web view's JS bridge: speaker on/off, headset state and the audio route
 * named "speaker", "earpiece" or "headset".
 */
public class AudioUtils {

    public static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static void openSpeaker(Context context) {
        AudioManager manager = getAudioManager(context);
        // Both directions switch to communication mode before setting the speaker flag. Nothing
        // here restores the previous mode.
        manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        manager.setSpeakerphoneOn(true);
    }

    public static void closeSpeaker(Context context) {
        AudioManager manager = getAudioManager(context);
        manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        manager.setSpeakerphoneOn(false);
    }

    public static boolean isHeadsetEnabled(Context context) {
        AudioManager manager = getAudioManager(context);
        // Any of wired, A2DP or SCO counts as a headset.
        return manager.isWiredHeadsetOn() || manager.isBluetoothA2dpOn() || manager.isBluetoothScoOn();
    }

    public static String getAudioMode(Context context) {
        // The speaker is checked first, so "speaker" is reported even with a headset attached.
        if (getAudioManager(context).isSpeakerphoneOn()) {
            return "speaker";
        }
        return isHeadsetEnabled(context) ? "headset" : "earpiece";
    }

    /**
     * @return false for a mode name it does not know
     */
    public static boolean setAudioMode(String mode, Context context) {
        if ("speaker".equals(mode)) {
            openSpeaker(context);
        } else if ("earpiece".equals(mode) || "headset".equals(mode)) {
            // "earpiece" and "headset" both just turn the speaker off. Whether a headset is
            // attached decides which one then plays.
            closeSpeaker(context);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Copies each top-level value of the JSON object into the bundle; nested objects and arrays go
     * in as their JSON text.
     */
    public static void jsonToBundle(Bundle bundle, JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt gives the parsed value. Numbers arrive as Integer, Long or Double. Any other
            // type, including nested JSONObject and JSONArray, reaches the last branch as its
            // toString text.
            Object value = json.opt(key);
            if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value == null || value == JSONObject.NULL) {
                // JSON null still adds the key, holding a null string.
                bundle.putString(key, null);
            } else {
                bundle.putString(key, value.toString());
            }
        }
    }
}
