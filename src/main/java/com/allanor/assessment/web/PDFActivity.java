/*
 * Shows a PDF inside the bundled pdf.js viewer page and can offer a share sheet. initData reads
 * the PDF and share parameters from the ParamMap, sets up mWebView, and loads the viewer with the
 * PDF address as its file query parameter. initViews places the web view in webContent through
 * initWebView, and onViewClick handles the back icon and the share button.
 */
package com.allanor.assessment.web;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import app.util.AppUtils;
import app.util.ParamMap;
import app.common.share.WeChatShare;
import app.dialog.ShareDialog;

import com.allanor.assessment.R;
import com.allanor.assessment.base.BaseWebActivity;
import com.allanor.assessment.base.interfaces.Layout;
import com.allanor.assessment.base.interfaces.StartBar;

/**
 * pdf预览
 */
@Layout(R.layout.activity_pdf)
@StartBar(true)
public class PDFActivity extends BaseWebActivity {

    /**
     * Loaded into the viewer and copied by the share sheet's copy button. The two share buttons
     * send pdfShareUrl instead.
     */
    private String pdfUrl;
    //标题
    private String itemName;
    //是否可分享
    private String isShare;
    //分享链接
    private String pdfShareUrl;
    //分享小图标
    private String pdfShareIcon;
    //分享描述
    private String pdfShareDesc;
    //分享标题
    private String pdfShareTitle;

    @Override
    public void initData(ParamMap data) {
        // The two ids passed to findLayoutId with true, here and for the share button, are the
        // ones onViewClick handles.
        findLayoutId(R.id.nav_left_img,true);
        pdfUrl = data.getString("pdfUrl");
        itemName = data.getString("itemName");
        isShare = data.getString("isShare");
        pdfShareUrl = data.getString("pdfShareUrl");
        pdfShareIcon = data.getString("pdfShareIcon");
        pdfShareDesc = data.getString("pdfShareDesc");
        pdfShareTitle = data.getString("pdfShareTitle");

        setTitle(itemName);

        // Only the exact string "1" shows the share button. null or any other value leaves it
        // hidden.
        if (TextUtils.equals("1",isShare)){//是否可分享
            findLayoutId(R.id.nav_right_button,true);
            setRightBtnText("分享");
        }

        WebSettings settings = mWebView.getSettings();
        settings.setSavePassword(false);
        // 支持js
        settings.setJavaScriptEnabled(true);
        // 只放开 assets：别的本地文件（含链接到的本地页）读不到也打不开；查看页以模块加载 pdf.js 并跨域取 PDF
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        // 支持缩放
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        // Every link is loaded in this same WebView, and returning true stops the system from
        // handing it to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        findViewById(R.id.txt_ts).setVisibility(View.GONE);
        mWebView.setWebChromeClient(new WebChromeClient());
        // The PDF address is sent as one encoded query value. For example, "a b.pdf" becomes
        // "a%20b.pdf", and any ':' or '/' is escaped as well.
        if (Build.VERSION.SDK_INT >= 19) {
            mWebView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=" + Uri.encode(pdfUrl));
        } else {
            // Below API 19 nothing is loaded, and the txt_ts hint is shown instead.
            findViewById(R.id.txt_ts).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void initViews() {

        LinearLayout webContent = findLayoutId(R.id.webContent);
        initWebView(webContent);

    }

    @Override
    public void setEvents() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()){
            case R.id.nav_left_img:
                finish();
                break;
            case R.id.nav_right_button:
                openShareDialog();
                break;
        }
    }

    private void openShareDialog(){

        ShareDialog dialog = new ShareDialog(this);
        dialog.setCallback(new ShareDialog.ShareCallback() {
            @Override
            public void copyLink() {
                // Copies the raw pdfUrl, while the two share buttons below use the separate
                // pdfShareUrl, title, description and icon.
                AppUtils.copyToClipboard(pdfUrl, PDFActivity.this);
            }

            @Override
            public void wechatFriend() {
                WeChatShare.getInstance().shareLink(0,pdfShareTitle,pdfShareDesc,pdfShareUrl,pdfShareIcon);
            }

            @Override
            public void wechatFriendLine() {
                WeChatShare.getInstance().shareLink(1,pdfShareTitle,pdfShareDesc,pdfShareUrl,pdfShareIcon);
            }
        });
        dialog.setSecondLineHidden(true);
        dialog.show();
    }

}
