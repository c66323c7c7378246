/*
 * Runs after ResponseHandler starts a token refresh for status "2". On success it resends the
 * original request from the fields stored in HttpCallback; on failure it logs the user out.
 */
package app.net;

import app.account.UserSession;

public class RetryCallback extends SimpleCallback {
    public final ResponseHandler responseHandler;

    public RetryCallback(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public void onSuccess(String data) {
        HttpCallback callback = responseHandler.httpCallback;
        HttpClient.postWithTag(callback.url, callback.params, callback.tag, callback.useAuth, callback.callback);
    }

    @Override
    public void onFailure(String msg) {
        UserSession.getInstance().logout();
    }
}
