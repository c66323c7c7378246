/*
 * Checks WebViewActivity and its base BaseWebActivity by calling the WebView's clients by hand,
 * since Robolectric's WebView runs no page script. page starts the screen with a ParamMap holding
 * the url, loaded fires the start and finish callbacks, and back runs the asset page's back hook
 * in Rhino against the screen's bridge object. Each test then reads what the activity did in
 * reply: nav bar, title, error view, reload count, file chooser result, full-screen container or
 * finishing state.
 */
package com.allanor.assessment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ParamMap;

import com.allanor.assessment.base.BaseActivity;
import com.allanor.assessment.base.BaseWebActivity;
import com.allanor.assessment.web.WebViewActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** WebViewActivity / BaseWebActivity: what the page's WebView reports and what the app does. */
public class WebPageTest extends AppTest {

    /** The screen as jump opens it with a "url" parameter. */
    static WebViewActivity page(String url) {
        // The ParamMap travels under BaseActivity.EXTRA_PARAMS, the key the screen reads its
        // parameters from.
        ParamMap map = new ParamMap();
        map.put("url", url);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra(BaseActivity.EXTRA_PARAMS, map);
        return start(WebViewActivity.class, intent);
    }

    static void loaded(WebViewActivity a) {
        WebViewClient client = shadowOf(a.mWebView).getWebViewClient();
        // The URL passed is arbitrary; the screen's page state is settled by the start-then-finish
        // order.
        client.onPageStarted(a.mWebView, "x", null);
        client.onPageFinished(a.mWebView, "x");
    }

    /** The back key on one of the app's own pages: the app calls the page's hook, run here as the page's script. */
    static void back(BaseWebActivity screen, String asset) throws Exception {
        // Back posts the hook call to the WebView; idling runs it so the last loaded URL is that
        // call.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        String call = shadowOf(screen.mWebView).getLastLoadedUrl();
        assertEquals("javascript:clickAndroidReturn()", call);
        // The \A delimiter makes the scanner return the whole asset as one token.
        String html = new Scanner(screen.getAssets().open(asset), "UTF-8").useDelimiter("\\A").next();
        org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
        try {
            Scriptable scope = js.initStandardObjects();
            // The bridge object is bound to amAndroid, the name the WebView registers it under, so
            // the page script reaches the real screen.
            ScriptableObject.putProperty(scope, "amAndroid", org.mozilla.javascript.Context.javaToJS(screen.kbInterfaceSDK, scope));
            // The lazy match takes each inline script block on its own; only the block that
            // defines clickAndroidReturn is run.
            Matcher script = Pattern.compile("<script>([\\s\\S]*?)</script>").matcher(html);
            while (script.find()) {
                if (script.group(1).contains("function clickAndroidReturn")) {
                    js.evaluateString(scope, script.group(1), asset, 1, null);
                }
            }
            // Dropping the javascript: prefix leaves a plain call, which runs the hook and lets it
            // call back into the bridge.
            js.evaluateString(scope, call.substring("javascript:".length()), "back", 1, null);
        } finally {
            // Rhino binds its context to the current thread, so it is left in finally even when
            // the script throws.
            org.mozilla.javascript.Context.exit();
        }
    }

    @Test
    public void pageLoadsWithBridgeNavBarAndTitle() {
        // appnavbarstatus=1 in the query turns the nav bar on, and the title the chrome client
        // reports is written into nav_title.
        WebViewActivity a = page("https://h5.example/task?id=7&appnavbarstatus=1&from=home");
        ShadowWebView web = shadowOf(a.mWebView);
        assertEquals("https://h5.example/task?id=7&appnavbarstatus=1&from=home", web.getLastLoadedUrl());
        assertTrue(a.mWebView.getSettings().getJavaScriptEnabled());
        assertNotNull(web.getJavascriptInterface("amAndroid"));
        loaded(a);
        web.getWebChromeClient().onReceivedTitle(a.mWebView, "任务详情");
        assertEquals("任务详情", ((TextView) a.findViewById(R.id.nav_title)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.nav_bar).getVisibility());
    }

    @Test
    public void navBarFlagIsReadFromTheQuery() {
        // xappnavbarstatus is not the parameter name, so the flag is absent and the nav bar stays
        // hidden.
        WebViewActivity a = page("https://h5.example/task?xappnavbarstatus=1");
        loaded(a);
        assertEquals(View.GONE, a.findViewById(R.id.nav_bar).getVisibility());
        // The parameter is found after a # fragment too; an empty value gives "", a value with a
        // hyphen gives null, and a null URL gives null.
        assertEquals("1", AppUtils.getQueryParam("https://h5.example/#/p?appnavbarstatus=1", "appnavbarstatus"));
        assertEquals("", AppUtils.getQueryParam("https://h5.example/p?appnavbarstatus=&a=1", "appnavbarstatus"));
        assertNull(AppUtils.getQueryParam("https://h5.example/p?appnavbarstatus=a-b", "appnavbarstatus"));
        assertNull(AppUtils.getQueryParam(null, "appnavbarstatus"));
    }

    @Test
    public void loadErrorShowsMessageAndTapReloads() {
        WebViewActivity a = page("https://h5.example/task");
        WebViewClient client = shadowOf(a.mWebView).getWebViewClient();
        client.onPageStarted(a.mWebView, "x", null);
        // As the WebView reports it: the newer overload, for the main frame.
        client.onReceivedError(a.mWebView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://h5.example/task"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // The error arrives between start and finish, so the finish shows the error view instead
        // of the page.
        client.onPageFinished(a.mWebView, "x");
        assertEquals(View.VISIBLE, a.pageStateView.getVisibility());
        // Child 1 of the message layout is the text line; tapping the layout reloads the WebView
        // once.
        assertEquals("无法找到相关页面,点击刷新", ((TextView) a.pageStateView.messageLayout.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.nav_bar).getVisibility());
        a.pageStateView.messageLayout.performClick();
        assertEquals(1, shadowOf(a.mWebView).getReloadInvocations());
        // A page that failed cannot answer the back key: it closes the screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void fileChooserHandsThePickBack() {
        WebViewActivity a = page("https://h5.example/task");
        Uri[][] got = new Uri[1][];
        // The lambda stands as the value callback that receives the chosen files.
        shadowOf(a.mWebView).getWebChromeClient().onShowFileChooser(a.mWebView, v -> got[0] = v, null);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_PICK intent, sent for a result with INPUT_FILE_REQUEST_CODE.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A result with that request code hands the picked URI back as a one-element array.
        a.onActivityResult(BaseWebActivity.INPUT_FILE_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got[0]);
    }

    @Test
    public void fullScreenVideo() {
        WebViewActivity a = page("https://h5.example/task");
        WebChromeClient chrome = shadowOf(a.mWebView).getWebChromeClient();
        View video = new View(a);
        boolean[] hidden = {false};
        // Showing the custom view puts it into video_fullView and sets the window fullscreen;
        // hiding it empties the container and calls the callback given here.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.VISIBLE, a.video_fullView.getVisibility());
        assertSame(video, a.video_fullView.getChildAt(0));
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        chrome.onHideCustomView();
        assertEquals(View.GONE, a.video_fullView.getVisibility());
        assertEquals(0, a.video_fullView.getChildCount());
        assertTrue(hidden[0]);
    }

    @Test
    public void backKeyGoesToThePageWhileMonitored() {
        WebViewActivity a = page("https://h5.example/task");
        // With "1" the back key is handed to the page's hook and the screen stays; "0" makes back
        // close the screen again.
        a.kbInterfaceSDK.monitorBackPressed("1");
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:clickAndroidReturn()", shadowOf(a.mWebView).getLastLoadedUrl());
        assertFalse(a.isFinishing());
        a.kbInterfaceSDK.monitorBackPressed("0");
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
