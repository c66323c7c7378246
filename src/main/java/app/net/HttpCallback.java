/*
 * An OkGo string callback that keeps the request's URL, params, tag and auth flag next to the
 * caller's SimpleCallback. A successful HTTP response goes to ResponseHandler through
 * ThreadUtils.runOnUiThread, and RetryCallback can later resend the request from these stored
 * fields. A transport error becomes onFailure, plus onNetworkError when the device is offline.
 */
package app.net;

import app.thread.ThreadUtils;
import app.util.AppUtils;

import com.allanor.assessment.app.AppContext;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class HttpCallback extends StringCallback {
    public final SimpleCallback callback;
    public final String url;
    public final HashMap params;
    public final Object tag;
    public final boolean useAuth;


    public HttpCallback(SimpleCallback callback, String url, HashMap params, Object tag, boolean useAuth) {
        this.callback = callback;
        this.url = url;
        this.params = params;
        this.tag = tag;
        this.useAuth = useAuth;
    }

    @Override
    public void onError(Response<String> response) {
        // onFailure with "请求失败" comes first, and onNetworkError follows only when AppUtils reports
        // no network. An exception from either call is caught, so it never escapes the posted
        // Runnable.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callback != null) {
                        callback.onFailure("请求失败");
                        if (!AppUtils.isNetworkAvailable(AppContext.getInstance())) {
                            callback.onNetworkError();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onSuccess(Response<String> response) {
        // With no callback the response body is never read.
        if (callback != null) {
            ThreadUtils.runOnUiThread(new ResponseHandler(this, response));
        }
    }

}
