/*
 * Static forms of the default getters for a CameraX target config. Each one reads either the
 * target class or the target name option from the given config. The two-argument overloads pass a
 * fallback that retrieveOption returns when the option is absent, while the one-argument overloads
 * pass none. Results are cast to Class or String without further checks.
 */
package unnamed;

import androidx.camera.core.internal.TargetConfig;

public final class TargetConfigDefaults {
    public static Class $default$getTargetClass(TargetConfig targetConfig, Class cls) {
        return (Class) targetConfig.retrieveOption(TargetConfig.OPTION_TARGET_CLASS, cls);
    }

    public static String $default$getTargetName(TargetConfig targetConfig, String str) {
        return (String) targetConfig.retrieveOption(TargetConfig.OPTION_TARGET_NAME, str);
    }

    public static Class $default$getTargetClass(TargetConfig targetConfig) {
        return (Class) targetConfig.retrieveOption(TargetConfig.OPTION_TARGET_CLASS);
    }

    public static String $default$getTargetName(TargetConfig targetConfig) {
        return (String) targetConfig.retrieveOption(TargetConfig.OPTION_TARGET_NAME);
    }
}
