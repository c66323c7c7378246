/*
 * Opens the hidden H5 test screen from the login screen and checks its URL field, its two asset
 * pages and its domain switch. open clicks the hidden entry and returns the TestWebviewActivity it
 * starts; loaded reads the URL that the next started WebViewActivity loaded. The asset pages are
 * left through WebPageTest.back, which runs each page's own back hook, so these checks depend on
 * the asset pages' script.
 */
package com.allanor.assessment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import app.account.UserSession;
import app.util.PrefsHelper;

import com.allanor.assessment.activity.TestWebviewActivity;
import com.allanor.assessment.activity.login.LoginActivity;
import com.allanor.assessment.web.WebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The hidden H5 test screen, opened from the login screen's hidden entry. */
public class TestScreenTest extends AppTest {

    TestWebviewActivity open() {
        LoginActivity login = start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        click(login, R.id.openTestView);
        return (TestWebviewActivity) next(login);
    }

    static String loaded(TestWebviewActivity screen) {
        // next(screen) is the WebViewActivity the last click started; its shadow records the URL
        // it was asked to load.
        return shadowOf(((WebViewActivity) next(screen)).mWebView).getLastLoadedUrl();
    }

    @Test
    public void opensTypedUrlAndAssets() throws Exception {
        TestWebviewActivity screen = open();
        // With the field empty the screen shows a toast and starts nothing.
        click(screen, R.id.text_id);
        assertEquals("url为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        ((EditText) screen.findViewById(R.id.edit)).setText(" https://h5.example/t?a=1 ");
        click(screen, R.id.text_id);
        assertEquals("https://h5.example/t?a=1", loaded(screen));
        click(screen, R.id.html_btn);
        WebViewActivity camera = (WebViewActivity) next(screen);
        assertEquals("file:///android_asset/camera.html", shadowOf(camera.mWebView).getLastLoadedUrl());
        // Neither page has a nav bar: the back key leaves through the page's own hook.
        WebPageTest.back(camera, "camera.html");
        assertTrue(camera.isFinishing());
        click(screen, R.id.btn2);
        WebViewActivity doc = (WebViewActivity) next(screen);
        assertEquals("file:///android_asset/doc.html", shadowOf(doc.mWebView).getLastLoadedUrl());
        // Only the doc page is checked for built-in zoom controls.
        assertTrue(doc.mWebView.getSettings().getBuiltInZoomControls());
        WebPageTest.back(doc, "doc.html");
        assertTrue(doc.isFinishing());
    }

    @Test
    public void domainSwitchLogsOutAndWipesPrefs() throws Exception {
        // Login, oldVersion and account are all saved first, so the wipe after the switch is
        // visible.
        login("1001", "zhangsan", "abc12345");
        UserSession.getInstance().saveLoginBean();
        PrefsHelper.getInstance().putString("oldVersion", "3.0.6");
        PrefsHelper.getInstance().putString("account", "zhangsan");
        TestWebviewActivity screen = open();
        Switch domain = screen.findViewById(R.id.change_domain);
        // Checked means the test domain is on; unchecking switches to the production domain.
        assertTrue(domain.isChecked());
        domain.setChecked(false);
        waitFor(() -> !PrefsHelper.getInstance().getBoolean("isTestDomain", true));
        assertTrue(screen.isFinishing());
        assertFalse(UserSession.getInstance().isLoggedIn());
        // Two entries remain in app_prefs; given the reads here they are the new false
        // isTestDomain and the kept oldVersion, so loginData and account are gone.
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getAll().size());
        assertEquals("3.0.6", PrefsHelper.getInstance().getString("oldVersion", ""));
        assertEquals("关  正式域名", ShadowToast.getTextOfLatestToast());
    }
}
