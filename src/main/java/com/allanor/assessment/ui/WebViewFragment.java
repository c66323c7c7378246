/*
 * Shows one web page inside a lazily loaded fragment. The url comes from newInstance arguments or
 * loadUrl. onResumeHook builds a WebView when none exists and url is set, then hands it to the
 * HomeActivity captured in onAttach. onReleaseHook destroys it, so the next resume builds a fresh
 * one. Page callbacks drive pageStateView, and tapping it reloads.
 */
package com.allanor.assessment.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.util.StringUtils;
import app.web.WebImageHelper;
import app.web.WebPageCallback;

import com.allanor.assessment.R;
import com.allanor.assessment.activity.HomeActivity;
import com.allanor.assessment.base.fragment.LazyFragment;
import com.allanor.assessment.base.interfaces.Layout;
import com.allanor.assessment.view.PageStateView;
import com.allanor.assessment.web.WebViewBean;

@Layout(R.layout.activity_webview)
public class WebViewFragment extends LazyFragment {
    /**
     * Set only when attached to a HomeActivity. onResumeHook and initWebView dereference it.
     */
    public HomeActivity activity;
    public String url;

    public WebView webView;
    public WebViewBean webViewBean;
    /**
     * Set by onLoadError and cleared by onPageStarted. An error during a load keeps the message
     * showing past onPageFinished.
     */
    public boolean loadFailed;
    public PageStateView pageStateView;


    /**
     * Does nothing when no WebView exists, for example after onReleaseHook.
     */
    private void reloadWebView(){
        if (webView!=null){
            webView.reload();
        }
    }

    /**
     * The url is passed through arguments and read back in onCreateHook.
     */
    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onPauseHook() {
    }

    @Override
    public void onStopHook() {
    }


    /**
     * The WebView goes with the view; onResumeHook makes a new one when the page shows again.
     */
    @Override
    public void onReleaseHook() {
        if (webView != null) {
            if (webView.getParent() != null)
                ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 还没有WebView且url不为空时创建WebView
     */
    @Override
    public void onResumeHook() {
        // Creates the WebView on a resume with a non-empty url when there is none yet (first show, or
        // after onReleaseHook). This needs activity to be non-null.
        if (webView==null){
            if (StringUtils.isNotEmpty(url)) {
                initWebView();
                // setInterface gets the same webViewBean that initWebView gave the WebViewClient.
                activity.setInterface(webView, url, webViewBean);
                webView.getSettings().setBlockNetworkImage(false);
            }

        }
    }


    /**
     * 初始化WebView
     */
    public void initWebView() {
        // A new bean is created with each WebView and shared with its client. If webContent is not
        // found, the WebView is built but never added to the layout.
        webViewBean = new WebViewBean();
        webView = new WebView(getActivity());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayout webContent = findView(R.id.webContent);
        if (webContent != null)
            webContent.addView(webView);


        webView.setWebViewClient(WebImageHelper.createWebViewClient(mActivity, webView, webViewBean, new WebPageCallback() {


            @Override
            public void onPageFinished() {

                // A finish after an error keeps the error message instead of clearing it.
                if (!loadFailed)
                    pageStateView.hideLoading();
            }

            @Override
            public void onLoadError() {
                loadFailed = true;
                pageStateView.showMessage("无法找到相关页面,点击刷新");
            }

            @Override
            public void onPageStarted() {
                loadFailed = false;
                pageStateView.showLoadingView();
            }
        }));
        // Needs activity to be non-null.
        webView.setWebChromeClient(activity.mWebChromeClient);


    }


    public void loadUrl(String url) {
        // A non-empty url that equals the current one is ignored while a WebView exists. An empty
        // url reloads the stored one. Without a WebView the url is only stored, for onResumeHook
        // to pass on.
        if (StringUtils.isNotEmpty(url)) {
            if (url.equals(this.url) && webView != null) {
                return;
            }
            this.url = url;
        }

        if (webView != null) {
            webView.loadUrl(this.url);
        }
    }


    @Override
    public void initView() {
        // Must run before any page callback, since those call pageStateView.
        pageStateView = findView(R.id.pageStateView);
        pageStateView.setTransparentBackground();
        pageStateView.setPageStateListener(() ->  {
          reloadWebView();
        });
        pageStateView.hideLoading();
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void onCreateHook(Bundle savedInstanceState) {
        super.onCreateHook(savedInstanceState);
        // A url already set, for example by loadUrl, takes priority over the argument.
        if (getArguments() != null && StringUtils.isEmpty(url)) {
            // url为空时从参数中读取
            url = getArguments().getString("url");
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof HomeActivity) {
            this.activity = (HomeActivity) activity;
        }
    }
}
