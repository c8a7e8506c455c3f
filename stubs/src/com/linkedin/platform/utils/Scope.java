// Stand-in for the LinkedIn Mobile SDK's com.linkedin.platform.utils.Scope (SDK not served).
package com.linkedin.platform.utils;

import android.text.TextUtils;

public class Scope {
    /**
     * Plain strings here; the SDK's constants are LIPermission objects.
     */
    public static final String R_BASICPROFILE = "r_basicprofile";
    public static final String R_EMAILADDRESS = "r_emailaddress";

    private final String permissions;

    private Scope(String permissions) {
        this.permissions = permissions;
    }

    public static Scope build(String... permissions) {
        return new Scope(TextUtils.join(" ", permissions));
    }

    @Override
    public String toString() {
        return permissions;
    }
}
