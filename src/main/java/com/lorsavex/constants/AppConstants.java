package com.lorsavex.constants;

public class AppConstants {

    public static final boolean DEBUG = true;

    // Local broadcast actions for the outcome of push-token registration.
    public static final String REGISTRATION_SUCCESS = "RegistrationSuccess";
    public static final String REGISTRATION_ERROR = "RegistrationError";

    /** The push token; null until registration has delivered one. */
    public static String deviceToken;

    // Social platform names, and the is_social flag a social login sends.
    public static final String facebook = "facebook";
    public static final String linkedin = "linkedin";
    public static final String isSocial = "1";

    public static final String socketUrl = System.getProperty("icard.socketUrl", "https://www.service.example:3000");

    // Chat socket event names.
    public static final String set_user_id = "set_user_id";
    public static final String set_group_id = "set_group_id";
    public static final String isprivate = "isprivate";
    public static final String group = "group";
    public static final String typing_state = "typing_state";
    public static final String user_typing_state = "user_typing_state";
}
