// Stand-in for the LinkedIn Mobile SDK's com.linkedin.platform.errors.LIAuthError (SDK not served).
package com.linkedin.platform.errors;

public class LIAuthError {
    private final String message;

    public LIAuthError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
