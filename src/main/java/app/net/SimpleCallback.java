/*
 * Base callback whose onSuccess and onFailure throw NullPointerException, so subclasses must
 * override both; onNetworkError is an optional no-op.
 */
package app.net;

public class SimpleCallback implements ResultCallback {

    public SimpleCallback() {
    }

    @Override
    public void onSuccess(String data) {
        throw new NullPointerException();
    }

    @Override
    public void onFailure(String msg) {
        throw new NullPointerException();
    }

    public void onNetworkError() {
    }
}
