/*
 * Stand-in for the OkGo HTTP client library: cache modes. Only NO_CACHE (always ask the network)
 * is supported, which is the one the app uses.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
