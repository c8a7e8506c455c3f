// Stand-in for the LinkedIn Mobile SDK's com.linkedin.platform.errors.LIApiError (SDK not served).
package com.linkedin.platform.errors;

public class LIApiError {
    private final String message;

    public LIApiError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
