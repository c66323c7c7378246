package app.web;

@FunctionalInterface
public interface SuccessCallback {
    void onSuccess();
}
