/*
 * Abstract base that adds nothing to Retrofit's Callback, so subclasses must implement both
 * onResponse and onFailure.
 */
package com.lorsavex.retrofit;

import retrofit2.Callback;

public abstract class CallbackRetrofit<T> implements Callback<T> {

}
