package com.lorsavex.retrofit.response;

import com.lorsavex.retrofit.WebResponse;

import java.util.ArrayList;

/**
 * A reply carrying a list of entities under the key Result (null when the key is absent), besides
 * Status and Message.
 */
public class EntityArrayResponse<T> extends WebResponse<T> {

    private ArrayList<T> Result;

    public ArrayList<T> getResult() {
        return Result;
    }
}
