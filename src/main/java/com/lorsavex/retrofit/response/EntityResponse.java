package com.lorsavex.retrofit.response;

import com.lorsavex.retrofit.WebResponse;

/**
 * A reply carrying one entity under the key Result, besides Status and Message.
 */
public class EntityResponse<T> extends WebResponse<T> {

    private T Result;

    public T getResult() {
        return Result;
    }
}
