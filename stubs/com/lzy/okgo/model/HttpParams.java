/*
 * Stand-in for the OkGo HTTP client library: form fields (strings) and file parts of a request.
 * A later put under the same key replaces the earlier value; null keys or values are ignored.
 */
package com.lzy.okgo.model;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * Each key holds one value here; the library keeps a list per key and can append to it with
 * put(key, value, false).
 */
public class HttpParams {
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();
    public final LinkedHashMap<String, File> fileParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParamsMap.put(key, value);
        }
    }

    public void put(String key, File file) {
        if (key != null && file != null) {
            fileParamsMap.put(key, file);
        }
    }
}
