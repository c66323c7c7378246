/*
 * Interface with four no-argument hooks for create, resume, pause and destroy.
 */
package app.callback;

public interface LifecycleCallback {

    void onCreate();

    void onResume();

    void onPause();

    void onDestroy();

}
