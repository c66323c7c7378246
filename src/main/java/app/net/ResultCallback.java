package app.net;

/**
 * Callback with two outcomes: onSuccess takes the data string and onFailure takes a message.
 */
public interface ResultCallback {
    void onSuccess(String data);

    void onFailure(String msg);
}
