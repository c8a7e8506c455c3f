/*
 * Generic holder for a paged list reply, with a status, a message, two separate lists of T, a
 * record count and page fields. When Gson fills it, JSON keys must match these field names
 * exactly, capitals included.
 */
package com.lorsavex.retrofit;

import java.util.ArrayList;

public class ArrayListWebResponse<T> {
    private String Message;

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }
    /**
     * A primitive, so it stays 0 when the reply has no totalRecords key.
     */
    private int totalRecords;

    private ArrayList<T> Result;

    private String Status;
    public int getTotalRecords() {
        return totalRecords;
    }

    /**
     * Page numbers are kept as strings, so callers must parse them before doing any arithmetic.
     */
    private String Current_page;
    private String Total_pages;

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    public ArrayList<T> getResult() {
        return Result;
    }

    public void setResult(ArrayList<T> result) {
        Result = result;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getCurrent_page() {
        return Current_page;
    }

    public void setCurrent_page(String current_page) {
        Current_page = current_page;
    }

    public String getTotal_pages() {
        return Total_pages;
    }

    public void setTotal_pages(String total_pages) {
        Total_pages = total_pages;
    }

    public ArrayList<T> getUserResult() {
        return UserResult;
    }

    public void setUserResult(ArrayList<T> userResult) {
        UserResult = userResult;
    }

    /**
     * A second list of the same element type, filled only from a UserResult key and separate from
     * Result.
     */
    private ArrayList<T> UserResult;
}
