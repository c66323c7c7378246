/*
 * Stand-in for the Luban image compression library (top.zibin.luban): progress of a launch, all
 * on the UI thread. onSuccess / onError come once per input file.
 */
package top.zibin.luban;

import java.io.File;

/**
 * onStart is posted before any per-file result.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
