/*
 * Declares no endpoints; the Retrofit calls shown here are all declared in iCardApi.
 */
package com.lorsavex.retrofit;

public interface WebService {
}
