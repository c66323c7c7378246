/*
 * Stand-in for the OkGo HTTP client library: the result callback of a request. convertResponse
 * turns the raw OkHttp reply into T; onSuccess / onError run on OkHttp's worker thread.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;

    /**
     * The library's Callback also has onStart, onFinish and progress methods; this stub has only
     * these three.
     */
    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
