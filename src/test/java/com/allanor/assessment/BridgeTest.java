/*
 * Drives the JavaScript bridge registered as amAndroid on a WebViewActivity by calling its methods
 * directly, as a page would. It checks the effects through Robolectric shadows: the javascript:
 * URL last loaded into the page's WebView, activities started for or without a result, dialogs,
 * toasts, the clipboard, and WeChat requests caught by a recording proxy. Each test calls open
 * first. Tests that need an account call login beforehand against the back end that AppTest
 * starts. Work posted to the main looper only runs when a helper idles it, so the helpers here
 * idle before reading.
 */
package com.allanor.assessment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import app.account.UserSession;
import app.common.location.LocationHelper;
import app.common.share.WeChatShare;
import app.util.PermissionManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allanor.assessment.activity.HomeActivity;
import com.allanor.assessment.activity.MapActivity;
import com.allanor.assessment.activity.TestWebviewActivity;
import com.allanor.assessment.activity.login.LoginActivity;
import com.allanor.assessment.app.AppContext;
import com.allanor.assessment.view.photoview.PhotoView;
import com.allanor.assessment.web.KbInterfaceSdk;
import com.allanor.assessment.web.PDFActivity;
import com.allanor.assessment.web.WebViewActivity;
import com.baidu.mapapi.search.core.PoiData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The amAndroid bridge called as a page calls it; the answers are read from the javascript: URLs
 * the page's WebView is given.
 */
public class BridgeTest extends AppTest {

    /**
     * Both fields are set by open and are null until a test calls it.
     */
    WebViewActivity page;
    KbInterfaceSdk bridge;

    void open() {
        page = WebPageTest.page("https://h5.example/task");
        // The bridge instance is fetched from the WebView's shadow under the name a page uses, so
        // calls on it are the ones the page would make.
        bridge = (KbInterfaceSdk) shadowOf(page.mWebView).getJavascriptInterface("amAndroid");
    }

    String js() {
        // Bridge answers are posted to the main looper, so it is idled before the last loaded URL
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page.mWebView).getLastLoadedUrl();
    }

    /** The string the page's callback receives, for callbacks with one argument. */
    String arg() {
        String js = js();
        // Cuts between the first "('" and the last "')", then undoes quote and percent escaping.
        // For example, javascript:f('{\"a\":\"it\'s\"}') yields {"a":"it's"}. With two arguments,
        // as in f('1','t1'), the cut would return 1','t1, so those callbacks are compared whole.
        return js.substring(js.indexOf("('") + 2, js.lastIndexOf("')"))
                .replace("\\\"", "\"").replace("\\'", "'").replace("\\x25", "%");
    }

    static Dialog dialog() {
        // Dialogs the bridge opens from a posted task exist only after the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    void grant(String... permissions) {
        shadowOf(page).grantPermissions(permissions);
        // The grant result array is all zeros, which is PERMISSION_GRANTED for each permission,
        // and is delivered under request code 1.
        page.onRequestPermissionsResult(1, permissions, new int[permissions.length]);
    }

    static void fix(Activity screen, double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // The fix is given the current time and goes to the shadow LocationManager of the given
        // activity; the idle then lets listeners receive it.
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    File jpeg(String name, int w, int h) throws Exception {
        File f = new File(page.getCacheDir(), name);
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A plain white image, so the camera test can tell a dark watermark band from untouched
        // pixels.
        bm.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** The requests handed to the WeChat SDK, which still gets each of them. */
    static List<BaseReq> recordWeChat() {
        // The static instance is cleared before init so every test wraps the api that its own init
        // set up.
        WeChatShare.instance = null;
        WeChatShare.init((AppContext) RuntimeEnvironment.getApplication());
        IWXAPI real = WeChatShare.getInstance().wxApi;
        List<BaseReq> sent = new ArrayList<>();
        WeChatShare.getInstance().wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    }
                    // Every call, sendReq included, is forwarded to the real api, and its return
                    // value passes through unchanged.
                    return method.invoke(real, args);
                });
        return sent;
    }

    @Test
    public void openWebView() {
        open();
        bridge.openWebView("https://h5.example/detail", "1");
        WebViewActivity next = (WebViewActivity) next(page);
        assertEquals("https://h5.example/detail", shadowOf(next.mWebView).getLastLoadedUrl());
        // The opened page loads the address exactly as given, and its navigation bar is shown.
        assertEquals(View.VISIBLE, next.findViewById(R.id.nav_bar).getVisibility());
    }

    @Test
    public void exitLoginAndAppLogin() {
        // A real login first gives exitLogin a session to clear.
        login("1001", "zhangsan", "abc12345");
        open();
        bridge.exitLogin();
        assertFalse(UserSession.getInstance().isLoggedIn());
        bridge.appLogin();
        // Opened for the page, the login screen closes on back instead of asking twice.
        LoginActivity login = (LoginActivity) next(page);
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void preViewImage() {
        open();
        String images = JSON.toJSONString(new String[]{server.baseUrl() + "/images/banner1.png",
                server.baseUrl() + "/images/banner2.png", server.baseUrl() + "/images/banner3.png"});
        // The index is zero-based while the label is one-based: index 1 of three shows 2/3.
        bridge.preViewImage(1, images);
        Activity viewer = next(page);
        TextView label = viewer.findViewById(R.id.current_page);
        assertEquals("2/3", label.getText().toString());
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        pager.setCurrentItem(2);
        assertEquals("3/3", label.getText().toString());
        // A double tap zooms the photo, which can then be dragged sideways.
        PhotoView photo = (PhotoView) pager.getChildAt(pager.getChildCount() - 1);
        // The bitmap loads from the test server asynchronously, and a fitted size exists only once
        // it has arrived.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        assertFalse(photo.canScrollHorizontally(1));
        // Two tap pairs at t = 0 and t = 100 ms on the same point form a double tap. It zooms to
        // 2x about (100, 100), pushing the right edge past the view, so the photo can now pan
        // right.
        for (int t = 0; t <= 100; t += 100) {
            photo.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            photo.dispatchTouchEvent(MotionEvent.obtain(0, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        assertTrue(photo.canScrollHorizontally(1));
        // An index past the end of the three images opens the viewer at the first one.
        bridge.preViewImage(3, images);
        assertEquals("1/3", ((TextView) next(page).findViewById(R.id.current_page)).getText().toString());
    }

    @Test
    public void clipboardRoundTripIsEscapedForJs() {
        open();
        // Holds each character that breaks a javascript: URL or a JS string: backslash, both
        // quotes, newline, a percent sign (URL-decoded in javascript: URLs), a closing script tag
        // and U+2028.
        String text = "a\\b \"c\" 'd'\n50% </script> \u2028";
        bridge.clipboard(text);
        ClipboardManager cm = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, cm.getPrimaryClip().getItemAt(0).getText().toString());
        bridge.getClipboardInfo();
        assertEquals("javascript:copyInfoCallback('a\\\\b \\\"c\\\" \\'d\\'\\n50\\x25 \\x3c/script\\x3e \\u2028')", js());
    }

    @Test
    public void alertAnswersWithTheButton() {
        open();
        bridge.alert("t1", "提示", "确定提交?", "取消", "提交", "#999999", "#1863FC");
        dialog().findViewById(R.id.true_button).performClick();
        // The callback carries 1 for the confirm button and echoes the alert id given by the page.
        assertEquals("javascript:alertSelectesult('1','t1')", js());
        // Empty button labels and colours still give a dialog with a cancel button, which answers
        // 0.
        bridge.alert("t2", "提示", "确定提交?", "", "", "", "");
        dialog().findViewById(R.id.cancle_button).performClick();
        assertEquals("javascript:alertSelectesult('0','t2')", js());
    }

    @Test
    public void shareThroughDialogAndWeChat() {
        open();
        List<BaseReq> sent = recordWeChat();
        bridge.shareText("今日任务 3 条");
        dialog().findViewById(R.id.wechat_friend).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        // A text share sent to a friend goes out as a chat-scene request carrying the text object.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("今日任务 3 条", ((WXTextObject) req.message.mediaObject).text);

        bridge.kbShareWeb("标题", "描述", "https://h5.example/share", server.baseUrl() + "/images/banner1.png");
        dialog().findViewById(R.id.wechat_friendLine).performClick();
        // The share request comes later than the click, so the test waits until a second one has
        // been recorded.
        waitFor(() -> sent.size() == 2);
        req = (SendMessageToWX.Req) sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("https://h5.example/share", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The thumbnail comes from the image URL passed to kbShareWeb, which the test server
        // serves.
        assertTrue(req.message.thumbData.length > 0);

        bridge.shareSingleImage(server.baseUrl() + "/images/banner2.png");
        dialog().findViewById(R.id.wechat_friend).performClick();
        waitFor(() -> sent.size() == 3);
        assertTrue(((SendMessageToWX.Req) sent.get(2)).message.mediaObject instanceof WXImageObject);

        bridge.shareText("x");
        dialog().findViewById(R.id.copy_link).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager cm = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link copies the page's own address, not the shared text.
        assertEquals("https://h5.example/task", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void userInfoOutAndIn() {
        login("1001", "zhangsan", "abc12345");
        open();
        // Only username is sent; loginName below still comes from the login, so the update merges
        // into the session rather than replacing it.
        bridge.updateUserInfo("{\"userInfo\":{\"username\":\"张三丰\"}}");
        assertEquals("张三丰", UserSession.getInstance().getUsername());
        bridge.getUserInfo();
        JSONObject user = JSON.parseObject(arg());
        assertEquals("zhangsan", user.getString("loginName"));
        assertEquals("张三丰", user.getJSONObject("userInfo").getString("username"));
    }

    /** The PDF address viewer.html reads from its URL: file= to the end of the query, decoded when its scheme is encoded. */
    static String viewerFile(String url) {
        String query = Uri.parse(url).getEncodedQuery();
        String file = query.substring(query.indexOf("file=") + 5);
        return file.matches("(?i)[a-z]+%3A.*") ? Uri.decode(file) : file;
    }

    @Test
    public void showPdfAndShareIt() throws Exception {
        open();
        // A signed download address, with its own query and a fragment.
        String signed = "https://h5.example/r.pdf?Expires=1700000000&Signature=a%2Bb&id=7#page=2";
        bridge.showPDF(signed, "评估报告", "1", "描述", "分享标题", "https://h5.example/s", null);
        PDFActivity pdf = (PDFActivity) next(page);
        String loaded = shadowOf(pdf.mWebView).getLastLoadedUrl();
        assertTrue(loaded.startsWith("file:///android_asset/pdfjs/web/viewer.html?file="));
        // The viewer address must round-trip to the exact signed URL, fragment included.
        assertEquals(signed, viewerFile(loaded));
        assertEquals("评估报告", ((TextView) pdf.findViewById(R.id.nav_title)).getText().toString());
        // The viewer's pdf.js is brought in by the build; the page imports it from its own assets
        // and may reach no other local file.
        assertTrue(new Scanner(pdf.getAssets().open("pdfjs/web/viewer.html")).useDelimiter("\\A").next().contains("../build/pdf.min.mjs"));
        // Opening throws if the bundled module is absent, so this checks it is packaged.
        pdf.getAssets().open("pdfjs/build/pdf.min.mjs").close();
        WebSettings settings = pdf.mWebView.getSettings();
        assertTrue(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowFileAccess());
        List<BaseReq> sent = recordWeChat();
        pdf.findViewById(R.id.nav_right_button).performClick();
        dialog().findViewById(R.id.wechat_friend).performClick();
        // Sharing from the PDF screen uses the separate share link passed to showPDF, not the PDF
        // address.
        assertEquals("https://h5.example/s", ((WXWebpageObject) ((SendMessageToWX.Req) sent.get(0)).message.mediaObject).webpageUrl);
    }

    @Test
    public void backClosesThePdfViewer() throws Exception {
        open();
        bridge.showPDF("https://h5.example/r.pdf", "评估报告", "0", null, null, null, null);
        PDFActivity pdf = (PDFActivity) next(page);
        // Back goes to the viewer page first, and the assertion below requires the screen to
        // finish.
        WebPageTest.back(pdf, "pdfjs/web/viewer.html");
        assertTrue(pdf.isFinishing());
    }

    @Test
    public void chooseImageSendsBase64List() throws Exception {
        open();
        shadowOf(page).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge.chooseImage("2");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // A single picker is started even with every permission granted up front.
        assertNull("one picker only", shadowOf(page).getNextStartedActivityForResult());
        File a = jpeg("a.jpg", 40, 30);
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(a));
        clip.addItem(new ClipData.Item(Uri.fromFile(jpeg("b.jpg", 30, 40))));
        Intent data = new Intent();
        data.setClipData(clip);
        page.onActivityResult(picker.requestCode, Activity.RESULT_OK, data);
        waitFor(() -> js().startsWith("javascript:photoAlbumSelect"));
        List<String> list = JSON.parseArray(arg(), String.class);
        assertEquals(2, list.size());
        // The first Base64 string decodes to the exact file bytes, so picked JPEGs are sent
        // unchanged and in pick order.
        assertArrayEquals(Files.readAllBytes(a.toPath()), Base64.decode(list.get(0), Base64.DEFAULT));
    }

    @Test
    public void backHomeActionAndBadge() {
        login("1001", "zhangsan", "abc12345");
        // HomeActivity already exists, so backHomeAction both starts it and switches the existing
        // instance's tabs.
        HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        open();
        bridge.backHomeAction(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The tab pager of the running home screen moves to the index given to backHomeAction.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.tabmain_viewPager)).getCurrentItem());
        bridge.setBadgeValue("1", "5");
        shadowOf(Looper.getMainLooper()).idle();
        TextView dot = home.tabIndicator.getItemView(1).findViewById(R.id.tab_reddot);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // Badge "5" on tab 1 shows that tab's red dot with the count as its text.
        assertEquals("5", dot.getText().toString());
    }

    @Test
    public void phoneCallStatusBarToastAndFinish() {
        open();
        bridge.makePhoneCall("13800000001");
        shadowOf(Looper.getMainLooper()).idle();
        // The call starts only after the permission result arrives, which grant supplies.
        grant(Manifest.permission.CALL_PHONE);
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://13800000001", call.getDataString());
        bridge.setStatusBar("#1863FC", "1", 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The colour string is applied fully opaque, so #1863FC becomes 0xFF1863FC.
        assertEquals(0xFF1863FC, page.getWindow().getStatusBarColor());
        bridge.toast("已保存", "2000");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        bridge.toFinish();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void locationPermissionThenLocationInfo() {
        // Clearing the shared helper keeps a location client from another test from answering this
        // one.
        LocationHelper.instance = null;
        open();
        bridge.requestLocationPermission();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        bridge.locationInfo();
        fix(page, 30.2793, 120.1265);
        // The latitude comes back in the callback JSON as the string "30.2793".
        assertEquals("30.2793", JSON.parseObject(arg()).getString("latitude"));
    }

    @Test
    public void chooseAddressOnTheMap() {
        open();
        shadowOf(page).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        bridge.chooseAddress("300");
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, asked.intent).setup().get();
        fix(map, 30.2793, 120.1265);
        // After the first fix the list holds the current point and more than one nearby POI.
        assertTrue(map.adapter.getCount() > 2);
        // A tap on the map away from the POI dots moves the point and searches around it; its
        // address comes back late, as it can from the search server.
        map.geoCoder = new GeoCoder() {
            @Override
            public boolean reverseGeoCode(ReverseGeoCodeOption option) {
                // The reply is delayed by 100 ms, so the address of the tapped point arrives only
                // after the tap handling has finished.
                new Handler(Looper.getMainLooper()).postDelayed(() -> super.reverseGeoCode(option), 100);
                return true;
            }
        };
        // A tap at (5, 5) lands near the top-left corner of the map, away from the POI markers.
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PoiInfo here = map.adapter.getItem(0);
        // The top-left corner lies north and west of the fix, so the moved point has a greater
        // latitude and a smaller longitude.
        assertTrue(here.location.latitude > 30.2793 && here.location.longitude < 120.1265);
        assertEquals(PoiData.near(here.location, 1000).get(0).address, here.address);
        PoiInfo poi = map.adapter.getItem(1);
        // The test expects list position 2 to pick adapter item 1, captured above, and the pick to
        // finish the map.
        map.listView.performItemClick(null, 2, 0);
        assertTrue(map.isFinishing());
        page.onActivityResult(asked.requestCode, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        JSONObject back = JSON.parseObject(arg());
        assertEquals(poi.address, back.getString("address"));
        // The returned coordinates are the POI's shifted by -0.006 in latitude and -0.0065 in
        // longitude, within 1e-9.
        assertEquals(poi.location.latitude - 0.006, back.getDoubleValue("latitude"), 1e-9);
        assertEquals(poi.location.longitude - 0.0065, back.getDoubleValue("longitude"), 1e-9);
    }

    @Test
    public void nearbyPoisComeInPages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("range", "2000");
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        fix(map, 30.2793, 120.1265);
        // Each page is the current point and then up to 10 POIs (15 in all here), nearest first.
        assertEquals(11, map.adapter.getCount());
        assertNull(map.adapter.getItem(0).name);
        assertTrue(map.listView.pullLoadEnabled);
        map.listView.footerView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The footer loads the second page, one point plus the remaining 5 of the 15 POIs: 11 + 6
        // = 17, and item 11 is that point.
        assertEquals(17, map.adapter.getCount());
        assertNull(map.adapter.getItem(11).name);
        // With all 15 POIs listed, loading more is switched off.
        assertFalse(map.listView.pullLoadEnabled);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openCameraWithWatermark() throws Exception {
        LocationHelper.instance = null;
        open();
        shadowOf(page).grantPermissions(PermissionManager.allPermissions);
        bridge.openCamera("false", "true", "0");
        ShadowActivity.IntentForResult cam = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        Uri output = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.allanor.assessment.fileprovider", output.getAuthority());
        // The camera app writes the photo where it was asked to.
        File shot = jpeg("shot.jpg", 400, 300);
        // The photo is written to the path recorded when the capture was started, before the
        // result is delivered.
        Files.copy(shot.toPath(), new File(page.webViewBean.photoPath).toPath());
        page.onActivityResult(cam.requestCode, Activity.RESULT_OK, null);
        // The fix is simulated only after a location client exists; one sent earlier would reach
        // no listener.
        waitFor(() -> LocationHelper.instance != null && LocationHelper.instance.locationClient != null);
        fix(page, 30.2793, 120.1265);
        // A callback beginning /9j carries Base64 of a JPEG, whose encoded form always starts so.
        waitFor(() -> js().startsWith("javascript:openCameraResult('/9j"));
        byte[] jpeg = Base64.decode(arg(), Base64.DEFAULT);
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(400, photo.getWidth());
        // A dark band two lines high (time, then place) at the bottom.
        assertTrue(Color.red(photo.getPixel(395, 256)) < 200);
        // The 400x300 photo keeps its width. The band covers row 256 but not row 240, so its top
        // lies between the two rows.
        assertTrue(Color.red(photo.getPixel(395, 240)) > 240);
    }

    @Test
    public void openCameraOnAScreenWithoutWebPageDoesNothing() {
        TestWebviewActivity screen = start(TestWebviewActivity.class, new Intent(RuntimeEnvironment.getApplication(), TestWebviewActivity.class));
        shadowOf(screen).grantPermissions(PermissionManager.allPermissions);
        // A bridge built on a screen without a web page starts no camera and does not fail.
        new KbInterfaceSdk(new WebView(screen), screen).openCamera("false", "true", "0");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void openFileManagerUploadsThePick() throws Exception {
        login("1001", "zhangsan", "abc12345");
        open();
        bridge.openFileManager("T100", "report", "pdf");
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        File doc = new File(page.getCacheDir(), "报告.pdf");
        // The content is 13 bytes, which the size reported back must match.
        Files.write(doc.toPath(), "%PDF-1.4 test".getBytes());
        page.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        waitFor(() -> js().startsWith("javascript:getPdfUrl"));
        // The callback argument arrives URL-encoded and is decoded as UTF-8 before it is parsed as
        // JSON, which keeps the file name in Chinese intact.
        JSONObject file = JSON.parseObject(URLDecoder.decode(arg(), "utf-8"));
        assertEquals("T100", file.getString("businessId"));
        assertEquals("报告.pdf", file.getString("fileName"));
        assertEquals(13, file.getIntValue("size"));
    }

    @Test
    public void uploadRefusesFilesOf50MB() throws Exception {
        login("1001", "zhangsan", "abc12345");
        open();
        bridge.openFileManager("T100", "report", "pdf");
        File big = new File(page.getCacheDir(), "big.pdf");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // Exactly 50 × 1024 × 1024 = 52,428,800 bytes is refused, so only files strictly
            // smaller are uploaded. setLength makes the file without writing its content.
            f.setLength(50L * 1024 * 1024);
        }
        // The result is delivered straight under request code 10086, the code the file picker
        // result is expected on.
        page.onActivityResult(10086, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        waitFor(() -> "请上传小于50M的文件".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void uploadOfAnEmptyFileEndsTheLoading() throws Exception {
        login("1001", "zhangsan", "abc12345");
        open();
        bridge.openFileManager("T100", "report", "pdf");
        File empty = new File(page.getCacheDir(), "empty.pdf");
        assertTrue(empty.createNewFile());
        page.onActivityResult(10086, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
        shadowOf(Looper.getMainLooper()).idle();
        // A zero-byte pick hides the loading view again and ends with a toast instead of an
        // upload.
        assertEquals(View.GONE, page.pageStateView.getVisibility());
        assertEquals("所选文件为空或无法读取", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openMapAppListsInstalledNavigationApps() {
        open();
        bridge.openMapApp(0, 0, "", 30.28, 120.13, "文华苑");
        // With no navigation app installed, openMapApp only shows a toast.
        assertEquals("请先安装高德地图", ShadowToast.getTextOfLatestToast());
        for (String pkg : new String[]{"com.autonavi.minimap", "com.baidu.BaiduMap"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(page.getPackageManager()).installPackage(info);
        }
        bridge.openMapApp(30.2793, 120.1265, "我的位置", 30.28, 120.13, "文华苑");
        ListView list = dialog().findViewById(R.id.listView_item);
        // Each installed package gets one row, so both packages appear.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        Intent nav = shadowOf(page).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", nav.getPackage());
        assertEquals("baidumap://map/direction?mode=driving&origin=latlng:30.2793,120.1265|name:" + Uri.encode("我的位置")
                + "&destination=latlng:30.28,120.13|name:" + Uri.encode("文华苑"), nav.getDataString());
    }
}
