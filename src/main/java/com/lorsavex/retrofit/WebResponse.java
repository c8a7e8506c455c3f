/*
 * Holds the Status and Message strings that many iCardApi endpoints return; Gson fills them by
 * matching these exact capitalized field names.
 */
package com.lorsavex.retrofit;

public class WebResponse<T> {

    private String Status;

    private String Message;

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }
}
