/*
 * Holds one WebView and hands each script run to ThreadUtils.runOnUiThread. setWebView must be
 * called first. While the view is null, or when the script is null or empty, each method logs and
 * returns without running anything. evaluateJavascript passes a null callback, so the script's
 * result is discarded. postLoadUrl first queues the work on the view's own message queue.
 */
package com.allanor.assessment.web;

import android.text.TextUtils;
import android.webkit.WebView;

import app.thread.ThreadUtils;
import app.util.AppUtils;

public abstract class WebviewJsSuper {
    private WebView webView;

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void evaluateJavascript(final String script) {
        if (webView == null || TextUtils.isEmpty(script)) {
            AppUtils.logInfo("TAG", "WebviewJsSuper + webView不能为空");
            return;
        }
        ThreadUtils.runOnUiThread(() -> webView.evaluateJavascript(script, null));
    }

    public void loadUrl(final String script) {
        if (webView == null || TextUtils.isEmpty(script)) {
            AppUtils.logInfo("TAG", "WebviewJsSuper + webView不能为空");
            return;
        }
        ThreadUtils.runOnUiThread(() -> webView.loadUrl(script));
    }


    public void postLoadUrl(final String script) {
        if (webView == null || TextUtils.isEmpty(script)) {
            AppUtils.logInfo("TAG", "WebviewJsSuper + webView不能为空");
            return;
        }
        webView.post(() -> {
            ThreadUtils.runOnUiThread(() -> webView.loadUrl(script));
        });
    }

}
