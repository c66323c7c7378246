/*
 * A one-method callback that takes a ParamMap, the type that ParamCache stores.
 */
package app.util;

/**
 * Receives the parameters a screen hands back once it shows again.
 */
public interface ParamCallback {
    void onResult(ParamMap params);
}
