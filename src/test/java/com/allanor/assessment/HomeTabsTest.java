/*
 * Exercises HomeActivity's five-tab bar and the EventBus events it reacts to, all against the
 * shared test server. openHome is the entry the other tab tests reuse as well. Tabs are switched
 * by clicking the indicator's item views and then idling the main looper, so work the click posts
 * runs before the assertions. Small readers return the pager's current page, a tab's title view
 * and whether the light-status-bar flag is set, which ties each selection to its status bar style.
 * Later tests cover the work-bench WebView, which is created on first show, its amAndroid bridge
 * round trip through MapActivity, full-screen video and the exit on a second back press.
 */
package com.allanor.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import app.account.UserSession;

import com.allanor.assessment.activity.HomeActivity;
import com.allanor.assessment.activity.MapActivity;
import com.allanor.assessment.activity.login.LoginActivity;
import com.allanor.assessment.bean.eventbus.LoginSuccess;
import com.allanor.assessment.bean.eventbus.OpenTaskTabEvent;
import com.allanor.assessment.bean.eventbus.QuitLoginSuccess;
import com.allanor.assessment.bean.eventbus.TabbarOpenPosition;
import com.allanor.assessment.bean.eventbus.TabbarRedDotEvent;
import com.allanor.assessment.ui.HomeFragment;
import com.allanor.assessment.ui.WebViewFragment;
import com.allanor.assessment.web.KbInterfaceSdk;
import com.baidu.mapapi.search.core.PoiInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** HomeActivity: the five tabs, the select rules, the events it listens to, back twice. */
public class HomeTabsTest extends AppTest {

    /** Logs in and opens Home as the login screen does; waits for the home tab's data. */
    static HomeActivity openHome(String tenant, String user, String password) {
        // Login comes first so Home starts with a live session; the fragments' first requests
        // depend on it.
        login(tenant, user, password);
        HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        HomeFragment index = (HomeFragment) home.tabAdapter.getFragments().get(0);
        // Returns only after all three home loads have landed, so callers may read the fragment's
        // fields and views at once.
        waitFor(() -> index.myTaskCount != null && index.taskDynamic != null && index.bannerList != null);
        // The storage permission request the shell makes at start.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    static void tab(HomeActivity home, int position) {
        // A click goes through the indicator's own select rules, so a refused or redirected tab
        // behaves as it would for a user; the idle runs what the click posted.
        home.tabIndicator.getItemView(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int current(HomeActivity home) {
        // Reads the page the pager shows. Tests compare it with the indicator's current item to
        // see that both agree after a refused selection.
        return ((android.support.v4.view.ViewPager) home.findViewById(R.id.tabmain_viewPager)).getCurrentItem();
    }

    private static boolean darkStatusBar(Activity a) {
        // True when SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is set. The home tab expects it clear; tabs 1
        // and 3 expect it set.
        return (a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    private static TextView title(HomeActivity home, int position) {
        return home.tabIndicator.getItemView(position).findViewById(R.id.tab_text);
    }

    @Test
    public void tabsFollowTheSelectRules() {
        HomeActivity home = openHome("1001", "zhangsan", "abc12345");
        String[] titles = {"首页", "消息", "任务", "工作台", "我的"};
        assertEquals(5, home.tabIndicator.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], title(home, i).getText().toString());
        }
        // Colors come from resources, so a palette change does not break the comparison.
        int blue = ContextCompat.getColor(home, R.color.blue_0061FE);
        int gray = ContextCompat.getColor(home, R.color.gray_333);
        assertEquals(blue, title(home, 0).getCurrentTextColor());
        assertEquals(gray, title(home, 1).getCurrentTextColor());
        assertFalse(darkStatusBar(home));

        // Tab 2 opens the task bench page and snaps back to tab 0, with tab 0's status bar.
        tab(home, 2);
        // The task tab opens its page with subStatus=newTask instead of showing a page of its own.
        assertEquals(server.baseUrl() + "/taskBench?status=0&subStatus=newTask&from=native", openedUrl(home));
        assertEquals(0, current(home));
        assertEquals(0, home.tabIndicator.getCurrentItem());
        assertEquals(blue, title(home, 0).getCurrentTextColor());
        assertEquals(gray, title(home, 2).getCurrentTextColor());
        assertFalse(darkStatusBar(home));

        tab(home, 1);
        assertEquals(1, current(home));
        assertEquals(blue, title(home, 1).getCurrentTextColor());
        assertEquals(gray, title(home, 0).getCurrentTextColor());
        assertTrue(darkStatusBar(home));
        tab(home, 4);
        assertEquals(4, current(home));

        // Logged out, tab 4 does not open: the selection goes back to the tab before.
        tab(home, 0);
        // Clearing the session means tab 4 is refused on the next tap.
        UserSession.clear();
        tab(home, 4);
        // The pager and the indicator both return to tab 0, the tab selected before the refused
        // tap, and tab 0's status bar style is restored.
        assertEquals(0, current(home));
        assertEquals(0, home.tabIndicator.getCurrentItem());
        assertFalse(darkStatusBar(home));
    }

    @Test
    public void badgeShowsCountHidesAtZeroAndCapsAt99() {
        HomeActivity home = openHome("1001", "zhangsan", "abc12345");
        // Tab 3's badge is the one the events below address, by the index "3" they carry.
        TextView badge = home.tabIndicator.getItemView(3).findViewById(R.id.tab_reddot);
        EventBus.getDefault().post(new TabbarRedDotEvent("3", "7"));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("7", badge.getText().toString());
        // A count that is not a number leaves the badge as it was.
        EventBus.getDefault().post(new TabbarRedDotEvent("3", "x"));
        assertEquals("7", badge.getText().toString());
        // Any count over 99 is shown capped: 150 becomes "99+".
        EventBus.getDefault().post(new TabbarRedDotEvent("3", "150"));
        assertEquals("99+", badge.getText().toString());
        EventBus.getDefault().post(new TabbarRedDotEvent("3", "0"));
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void eventsOpenTabsReloadAndLogOut() {
        HomeActivity home = openHome("1001", "zhangsan", "abc12345");
        EventBus.getDefault().post(new TabbarOpenPosition(3));
        assertEquals(3, current(home));
        assertTrue(darkStatusBar(home));
        // Position 7 is past the last of the five tabs; Home falls back to tab 0 and its light
        // status bar.
        EventBus.getDefault().post(new TabbarOpenPosition(7));
        assertEquals(0, current(home));
        assertFalse(darkStatusBar(home));
        // The task tab has only a placeholder page: the event's URL opens in a WebViewActivity.
        String running = server.baseUrl() + "/taskBench?status=0&subStatus=running&from=native";
        EventBus.getDefault().post(new OpenTaskTabEvent(running));
        assertEquals(running, openedUrl(home));
        // Opening the task URL leaves the pager on the tab it was on.
        assertEquals(0, current(home));

        tab(home, 4);
        // A login builds new pages and goes back to the home tab.
        Fragment index = home.tabAdapter.getFragments().get(0);
        // A reference to the old fragment is kept, so the identity check below can prove the pages
        // were rebuilt.
        EventBus.getDefault().post(new LoginSuccess());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(index, home.tabAdapter.getFragments().get(0));
        assertEquals(0, current(home));
        HomeFragment fresh = (HomeFragment) home.tabAdapter.getFragments().get(0);
        // Waits for the new fragment's first load so that its request finishes inside this test.
        waitFor(() -> fresh.myTaskCount != null);

        EventBus.getDefault().post(new QuitLoginSuccess());
        // QuitLoginSuccess finishes Home, and the next activity started is LoginActivity.
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class, next(home).getClass());
    }

    @Test
    public void workBenchTabLoadsTheOfficePageWithTheBridgeWhenFirstShown() {
        HomeActivity home = openHome("1001", "zhangsan", "abc12345");
        WebViewFragment bench = (WebViewFragment) home.tabAdapter.getFragments().get(3);
        // The work-bench WebView does not exist until the tab is first shown.
        assertNull(bench.webView);
        tab(home, 3);
        ViewGroup content = bench.getView().findViewById(R.id.webContent);
        // The WebView is added as the first child of webContent.
        assertSame(bench.webView, content.getChildAt(0));
        ShadowWebView web = shadowOf(bench.webView);
        assertEquals(server.baseUrl() + "/workOffice", web.getLastLoadedUrl());
        // The page reaches native code through a KbInterfaceSdk bridge registered under the name
        // amAndroid.
        assertTrue(web.getJavascriptInterface("amAndroid") instanceof KbInterfaceSdk);
        WebView first = bench.webView;
        tab(home, 0);
        tab(home, 3);
        // A second visit keeps the same WebView, so the page is not loaded into a new one.
        assertSame(first, bench.webView);
    }

    @Test
    public void benchPageGetsTheMapPickBackThroughHome() {
        HomeActivity home = openHome("1001", "zhangsan", "abc12345");
        tab(home, 3);
        WebView web = ((WebViewFragment) home.tabAdapter.getFragments().get(3)).webView;
        // With both location permissions granted, chooseAddress is expected to start MapActivity
        // for a result without asking first.
        shadowOf(home).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ((KbInterfaceSdk) shadowOf(web).getJavascriptInterface("amAndroid")).chooseAddress("1000");
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        // The map is built from the exact intent Home started, so it receives the same extras.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, asked.intent).setup().get();
        BridgeTest.fix(map, 30.2793, 120.1265);
        PoiInfo poi = map.adapter.getItem(1);
        // The test takes list position 2 to be adapter item 1, the POI whose address it checks
        // below.
        map.listView.performItemClick(null, 2, 0);
        // The map's result is handed to Home's onActivityResult by hand. Home must pass it on to
        // the bench page, which gets it as a locationCallBack javascript: URL.
        home.onActivityResult(asked.requestCode, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:locationCallBack('") && js.contains(poi.address));
    }

    @Test
    public void benchPageVideoCoversTheScreen() {
        HomeActivity home = openHome("1001", "zhangsan", "abc12345");
        tab(home, 3);
        WebChromeClient chrome = shadowOf(((WebViewFragment) home.tabAdapter.getFragments().get(3)).webView).getWebChromeClient();
        View video = new View(home);
        // A one-slot array lets the lambda record that the callback ran.
        boolean[] hidden = {false};
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.VISIBLE, home.video_fullView.getVisibility());
        assertSame(video, home.video_fullView.getChildAt(0));
        // video_fullView's grandparent is the activity's content view, so the video sits above
        // every tab.
        assertSame(home.findViewById(android.R.id.content), ((View) home.video_fullView.getParent()).getParent());
        chrome.onHideCustomView();
        assertEquals(View.GONE, home.video_fullView.getVisibility());
        assertEquals(0, home.video_fullView.getChildCount());
        // Hiding the view also runs the callback that was given on show.
        assertTrue(hidden[0]);
    }

    @Test
    public void backTwiceLeaves() {
        HomeActivity home = openHome("1001", "zhangsan", "abc12345");
        // The first press only shows the toast; the second must come soon after it.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
