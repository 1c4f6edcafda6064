/*
 * Holds the int ids of Android string resources, one constant per string name, for code that looks
 * strings up by id.
 */
package unnamed;

public final class StringResourceIds {
    /**
     * Declared as a blank final and assigned in the static initializer, so unlike the initialized
     * fields it is not a compile-time constant. Other classes read its value at run time instead
     * of inlining it.
     */
    public static final int linphone_sdk_version;
    /**
     * Fields with initializers are compile-time constants, so code that uses them copies the value
     * in when it is compiled.
     */
    public static final int status_bar_notification_info_overflow = 2131821825;
    public static final int linphone_sdk_branch;
    public static final int common_google_play_services_enable_button = 2131820838;
    public static final int common_google_play_services_enable_text = 2131820839;
    public static final int common_google_play_services_enable_title = 2131820840;
    public static final int common_google_play_services_install_button = 2131820841;
    public static final int common_google_play_services_install_text = 2131820842;
    public static final int common_google_play_services_install_title = 2131820843;
    public static final int common_google_play_services_notification_channel_name = 2131820844;
    public static final int common_google_play_services_notification_ticker = 2131820845;
    public static final int common_google_play_services_unknown_issue = 2131820846;
    public static final int common_google_play_services_unsupported_text = 2131820847;
    public static final int common_google_play_services_update_button = 2131820848;
    public static final int common_google_play_services_update_text = 2131820849;
    public static final int common_google_play_services_update_title = 2131820850;
    public static final int common_google_play_services_updating_text = 2131820851;
    public static final int common_google_play_services_wear_update_text = 2131820852;
    public static final int common_open_on_phone = 2131820855;
    public static final int common_signin_button_text = 2131820856;
    public static final int common_signin_button_text_long = 2131820857;
    public static final int fcm_fallback_notification_channel_label = 2131821079;

    static {
        // Each blank final must be assigned exactly once here before class initialization ends, or
        // the class does not compile.
        linphone_sdk_branch = 2131821305;
        linphone_sdk_version = 2131821306;
    }
}
