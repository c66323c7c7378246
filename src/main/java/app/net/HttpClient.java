/*
 * Sends JSON and multipart POST requests through OkGo, which init must configure with the
 * Application before any request. doPost adds a Bearer header when asked and logged in, sends the
 * params as a JSON body, and passes the reply to HttpCallback. A status "2" reply leads to
 * refreshAccessToken, which swaps the stored refresh token for new tokens in UserSession before
 * the request is sent again. doUpload takes the same steps for a single file, using its own inline
 * callback.
 */
package app.net;

import android.app.Application;
import android.text.TextUtils;

import app.account.UserSession;
import app.thread.ThreadUtils;
import app.util.AppUtils;
import app.util.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.allanor.assessment.app.AppContext;
import com.allanor.assessment.bean.user.UserLoginBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class HttpClient {

    /**
     * RetryCallback resends through this method, so the original tag and auth flag carry over to
     * the second attempt.
     */
    public static void postWithTag(String url, HashMap params, Object tag, boolean authorization, SimpleCallback callback) {
        doPost(url, params, tag, authorization, callback);
    }

    /**
     * 刷新AccessToken
     */
    public static void refreshToken(ResultCallback callback) {
        refreshAccessToken(callback);
    }

    /**
     * Read and write timeouts are 120000 ms (two minutes) so that slow uploads and replies can
     * finish. Connect is held to 3000 ms (three seconds), so an unreachable server fails fast.
     */
    public static void init(Application application) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("Content-Type", "application/json");

        // 超时时间单位为毫秒
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(120000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(120000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(3000L, TimeUnit.MILLISECONDS);

        OkGo.getInstance()
                .init(application) // 必须调用初始化
                .setOkHttpClient(builder.build()) // 可以设置自定义okhttp请求
                .setCacheMode(CacheMode.NO_CACHE) // 可以设置缓存模式
                .setRetryCount(2); // 可以设置全局重试次数
    }

    /**
     * With no params the body is the JSON text {}, and auth is requested.
     */
    public static void post(String url, SimpleCallback callback) {
        doPost(url, null, null, true, callback);
    }

    public static void postWithParams(String url, HashMap<String, String> params, SimpleCallback callback) {
        doPost(url, params, null, true, callback);
    }

    public static void doPost(final String url, final HashMap<String, String> params, Object tag, boolean authorization, final SimpleCallback callback) {

        // A null map is replaced here, so the body is still {} and HttpCallback keeps a non-null
        // map for a resend.
        HashMap<String, String> param = params == null ? new HashMap<>() : params;

        HttpHeaders headers = new HttpHeaders();
        // The header is added only when both the flag is set and a user is logged in; otherwise
        // the request goes out without Authorization.
        if (authorization && UserSession.getInstance().isLoggedIn()) {
            headers.put("Authorization", "Bearer " + UserSession.getInstance().getAuthorization());
        }

        // Logging is wrapped in try/catch, so a failure to serialize the params for the log never
        // stops the request.
        try {
            AppUtils.logInfo("request123456789", "url == >  " + url);
            AppUtils.logInfo("request123456789", "param == >  " + JSON.toJSONString(param));
        } catch (Exception e) {
            // ignore
        }

        // A null tag becomes "", so every request carries some tag.
        PostRequest<String> request = OkGo.<String>post(url).tag(tag == null ? "" : tag).headers(headers).upJson(JSON.toJSONString(param));
        // The callback stores the final map, not the caller's possibly null one, so a resend sends
        // the same body.
        HttpCallback httpCallback = new HttpCallback(callback, url, param, tag, authorization);
        request.execute(httpCallback);
    }

    public static void postWithoutAuth(String url, HashMap<String, String> params, SimpleCallback callback) {
        doPost(url, params, null, false, callback);
    }

    /**
     * 刷新AccessToken
     */
    public static void refreshAccessToken(ResultCallback callback) {
        // If no refresh token is stored, no request is sent and the callback is never called.
        String refreshToken = UserSession.getInstance().getRefreshToken();
        if (StringUtils.isNotEmpty(refreshToken)) {
            final HashMap<String, String> map = new HashMap<>();
            map.put("refreshToken", refreshToken);

            // Sent without an Authorization header, with the body {"refreshToken": ...}. The
            // reply's data must contain the fields authorization and refreshToken.
            HttpClient.postWithoutAuth(AppPaths.buildAppUrl("/accessToken/refresh"), map, new SimpleCallback() {
                @Override
                public void onSuccess(String data) {
                    // Empty data leaves the session unchanged and calls neither onSuccess nor
                    // onFailure.
                    if (StringUtils.isNotEmpty(data)) {
                        JSONObject dataJson = JSON.parseObject(data);
                        String authorization = dataJson.getString("authorization");
                        String refreshToken = dataJson.getString("refreshToken");

                        // The stored login bean is changed in place and then handed to
                        // mergeLoginBean with both new tokens.
                        final UserLoginBean loginBean = UserSession.getInstance().getLoginBean();
                        loginBean.authorization = authorization;
                        loginBean.refreshToken = refreshToken;
                        UserSession.mergeLoginBean(loginBean);
                        if (callback != null) {
                            // The data passed is null; RetryCallback ignores it and only resends.
                            callback.onSuccess(null);
                        }
                    }
                }

                @Override
                public void onFailure(String msg) {
                    if (callback != null) {
                        callback.onFailure("");
                    }
                }
            });
        }
    }

    /**
     * 上传文件
     */
    public static void uploadFile(String url, HttpParams params, File file, SimpleCallback callback) {
        doUpload(url, params, null, file, true, callback);
    }

    public static void doUpload(String url, HttpParams params, Object tag, File file, boolean authorization, final SimpleCallback callback) {

        // The limit is 50 * 1024 * 1024 = 52428800 bytes, and a file of exactly that size is
        // refused. The method returns before any header is built or any request is sent.
        if (file.length() >= 50 * 1024 * 1024) {
            callback.onFailure("请上传小于50M的文件");
            return;
        }

        // This changes the caller's HttpParams; a resend after a token refresh puts the same file
        // under "files" again.
        params.put("files", file);

        HttpHeaders headers = new HttpHeaders();
        headers.put("Content-Type", "multipart/form-data");
        if (authorization && UserSession.getInstance().isLoggedIn()) {
            headers.put("Authorization", "Bearer " + UserSession.getInstance().getAuthorization());
        }

        try {
            AppUtils.logInfo("request123456789", "url == >  " + url);
            AppUtils.logInfo("request123456789", "param == >  " + JSON.toJSONString(params));
        } catch (Exception e) {
            // ignore
        }

        PostRequest<String> request = OkGo.<String>post(url)//
                .tag(tag == null ? "" : tag)
                .headers(headers)
                .isMultipart(true)
                .params(params);

        // Parses replies by the same rules as ResponseHandler, but a resend calls doUpload again
        // rather than postWithTag.
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (callback != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String result = response.body();
                            try {
                                AppUtils.logInfo("request123456789", "response.body  success == >  " + result);

                                JSONObject baseJson = JSON.parseObject(result);
                                String status = baseJson.getString("status");
                                String msg = baseJson.getString("msg");

                                // Same status rules as ResponseHandler: status "2" refreshes the
                                // token and then sends the upload again.
                                if (TextUtils.equals("1", status) || TextUtils.equals("200", status)) {
                                    callback.onSuccess(baseJson.getString("data"));
                                } else if (TextUtils.equals("2", status)) { // 登录过期
                                    // A successful refresh repeats the upload with every original
                                    // argument. A failed refresh logs the user out, and the
                                    // caller's callback hears nothing.
                                    refreshToken(new SimpleCallback() {
                                        @Override
                                        public void onSuccess(String data) {
                                            doUpload(url, params, tag, file, authorization, callback);
                                        }

                                        @Override
                                        public void onFailure(String msg) {
                                            UserSession.getInstance().logout();
                                        }
                                    });
                                } else {
                                    callback.onFailure(StringUtils.isNotEmpty(msg) ? msg : "");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Reached when the body is not a JSON object, for example when it
                                // is empty and baseJson is null.
                                callback.onFailure("请求失败");
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Response<String> response) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (callback != null) {
                                callback.onFailure("请求失败");
                                // onNetworkError is called only after onFailure, and only when no
                                // network is available.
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
        });
    }



}
