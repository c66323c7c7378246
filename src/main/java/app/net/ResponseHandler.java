package app.net;

import android.text.TextUtils;

import app.util.AppUtils;
import app.util.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.lzy.okgo.model.Response;

/**
 * Parses a doPost response on the UI thread. Status "1" or "200" passes the "data" field to
 * onSuccess. Status "2" refreshes the token and then retries. Any other status calls onFailure
 * with the server msg, or "" if there is none; a body that cannot be read, or a callback that
 * throws, calls onFailure with "请求失败".
 */
public class ResponseHandler implements Runnable {
    public final HttpCallback httpCallback;
    public final Response<String> response;

    public ResponseHandler(HttpCallback httpCallback, Response<String> response) {
        this.httpCallback = httpCallback;
        this.response = response;
    }

    @Override
    public void run() {
        String result = response.body();
        try {
            AppUtils.logInfo("request123456789", "response.body  success == >  " + result);

            JSONObject baseJson = JSON.parseObject(result);
            String status = baseJson.getString("status");
            String msg = baseJson.getString("msg");

            if (TextUtils.equals("1", status) || TextUtils.equals("200", status)) {
                httpCallback.callback.onSuccess(baseJson.getString("data"));
            } else if (TextUtils.equals("2", status)) { // 登录过期
                HttpClient.refreshToken(new RetryCallback(this));
            } else {
                httpCallback.callback.onFailure(StringUtils.isNotEmpty(msg) ? msg : "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            httpCallback.callback.onFailure("请求失败");
        }
    }

}
