/*
 * A general web screen. initViews binds the web container, the full-screen video view and the
 * page-state view, then builds the WebView. initData loads the url parameter and sets nav-bar
 * visibility and zoom from the launch parameters.
 */
package com.allanor.assessment.web;

import android.view.View;
import android.widget.LinearLayout;

import app.util.AppUtils;
import app.util.ParamMap;
import app.util.PermissionManager;
import app.util.StringUtils;

import com.allanor.assessment.R;
import com.allanor.assessment.base.BaseWebActivity;
import com.allanor.assessment.base.interfaces.Layout;
import com.allanor.assessment.base.interfaces.StartBar;

@Layout(R.layout.activity_webview)
@StartBar(true)
public class WebViewActivity extends BaseWebActivity {

    @Override
    public void initData(ParamMap data) {
        String webUrl = data.getString("url");
        AppUtils.logInfo("webUrl", webUrl);
        String appnavbarstatus = data.getString("appnavbarstatus");
        // An appnavbarstatus launch parameter wins. Otherwise the same key is read from the URL's
        // query string.
        if (StringUtils.isEmpty(appnavbarstatus)) {
            appnavbarstatus = AppUtils.getQueryParam(webUrl, "appnavbarstatus");
        }
        if (StringUtils.isNotEmpty(appnavbarstatus)) {
            // Only "1" shows the nav bar and records that in showNavBarStatus. Any other value
            // leaves both unchanged.
            if ("1".equals(appnavbarstatus)) {
                setNavBarVisibility(View.VISIBLE);
                showNavBarStatus = true;
            }
        }
        webViewLoadings(me, me, mWebView, webUrl);
        // Zoom is turned on only when the launch parameters hold zoom as true.
        if (data.getBoolean("zoom")) {
            isCanZoom(mWebView);
        }
    }

    @Override
    public void initViews() {
        initImmersionBar();
        LinearLayout webcontent = findLayoutId(R.id.webContent);
        video_fullView = findLayoutId(R.id.video_fullView);
        pageStateView = findLayoutId(R.id.pageStateView);
        initWebView(webcontent);
    }

    @Override
    public void setEvents() {

    }

    @Override
    public void onViewClick(View view) {
    }

    /**
     * The results are forwarded without requestCode, so PermissionManager pairs them using only
     * the permissions and grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(this,permissions,grantResults);
    }
}
