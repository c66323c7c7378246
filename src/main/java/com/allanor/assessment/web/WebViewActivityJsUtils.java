/*
 * Builds javascript: calls to named page functions and runs them in the bound WebView through the
 * loadUrl and evaluateJavascript methods inherited from WebviewJsSuper. Each public method puts
 * its arguments into a fixed function name. String arguments mostly pass through escapeJs so they
 * stay inside single-quoted JavaScript literals. Some methods drop null or empty input without
 * calling the page, and photoAlbumSelect picks the transport by API level and payload size.
 */
package com.allanor.assessment.web;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;

public class WebViewActivityJsUtils extends WebviewJsSuper{

    /**
     * Private, so instances come only from getInstance; the WebView is bound here so calls made
     * right after creation can reach it.
     */
    private WebViewActivityJsUtils(WebView webView) {
        super();
        setWebView(webView);
    }

    /**
     * Creates a new wrapper on every call; nothing is cached.
     */
    public static WebViewActivityJsUtils getInstance(WebView webView) {
        return new WebViewActivityJsUtils(webView);
    }

    private static String escapeJs(String value) {
        if (value == null) {
            // Null becomes the bare text null, so inside the callers' quotes the page receives the
            // string 'null', not a JavaScript null.
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // Percent and angle brackets are written as \x escapes that JavaScript decodes
                // back to the same characters, so the raw character never appears in the URL text.
                case '%': sb.append("\\x25"); break;
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    public void toHelpPage() {
        loadUrl("javascript:toHelpPage()");
    }

    public void andCloseTips(){
        loadUrl("javascript:andCloseTips()");
    }

    public void aliRPVerifyResult(String result) {
        loadUrl("javascript:aliRPVerifyResult" + "('" + escapeJs(result) + "')");
    }

    public void kbBack() {
        loadUrl("javascript:kbBack('0')");
    }

    public void showhide(String showFlag) {
        loadUrl("javascript:showhide" + "('" + escapeJs(showFlag) + "')");
    }

    public void drawMoneyReflshData() {
        loadUrl("javascript:drawMoneyReflshData()");
    }

    public void getPdfUrl(String pdfUrl) {
        loadUrl("javascript:getPdfUrl" + "('" + escapeJs(pdfUrl) + "')");
    }

    public void jsBackToHome() {
        loadUrl("javascript:jsBackToHome()");
    }

    public void qrCodeResult(String qrResult) {
        loadUrl("javascript:qrCodeResult" + "('" + escapeJs(qrResult) + "')");
    }

    public void drawMoneySuccess() {
        loadUrl("javascript:drawMoneyReflshData()");
    }

    public void shareSuccess(String shareType) {
        loadUrl("javascript:shareSuccess" + "('" + escapeJs(shareType) + "')");
    }

    /**
     * A null bitmap sends an empty string. Otherwise the image is JPEG-encoded at quality 100 and
     * sent as one Base64 line. NO_WRAP keeps newlines out of the literal, and the Base64 alphabet
     * has no quote or backslash, so the text goes in without escapeJs.
     */
    public void openCameraResult(Bitmap bitmap) {
        if (bitmap == null) {
            loadUrl("javascript:openCameraResult('')");
        } else {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            String base64PicString = Base64.encodeToString(bytes, Base64.NO_WRAP);
            loadUrl("javascript:openCameraResult" + "('" + base64PicString + "')");
        }
    }

    /**
     * Below KitKat only loadUrl is used. From KitKat on, a payload whose default-charset byte
     * length exceeds 2,097,152 bytes goes through evaluateJavascript, and smaller or null ones go
     * through loadUrl.
     */
    public void photoAlbumSelect(String photoSelectSucResult) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            loadUrl("javascript:photoAlbumSelect" + "('" + escapeJs(photoSelectSucResult) + "')");
        } else {
            if (photoSelectSucResult != null && photoSelectSucResult.getBytes().length > (1024 * 1024 * 2)) {
                evaluateJavascript("javascript:photoAlbumSelect" + "('" + escapeJs(photoSelectSucResult) + "')");
            } else {
                loadUrl("javascript:photoAlbumSelect" + "('" + escapeJs(photoSelectSucResult) + "')");
            }
        }
    }

    public void upLoadCameraImage(String uuid, String fileName) {
        loadUrl("javascript:upLoadCameraImage" + "('" + escapeJs(uuid) + "','" + escapeJs(fileName) + "')");
    }

    public void upLoadCameraImage(String fileName) {
        loadUrl("javascript:upLoadCameraImage" + "('" + escapeJs(fileName) + "')");
    }

    public void showLargeImage(String fileName) {
        loadUrl("javascript:showLargeImage" + "('" + escapeJs(fileName) + "')");
    }

    public void locationPermission(String result) {
        loadUrl("javascript:locationPermission" + "('" + escapeJs(result) + "')");
    }

    /**
     * Null or empty results are dropped without calling the page; locationCallBack,
     * certificationSuccess and loginSuccess follow the same rule.
     */
    public void getLocationInfo(String result){
        if (TextUtils.isEmpty(result)) {
            return;
        }
        loadUrl("javascript:getLocationInfo" + "('" + escapeJs(result) + "')");
    }


    public void locationCallBack(String locationJson){
        if (TextUtils.isEmpty(locationJson)) {
            return;
        }
        loadUrl("javascript:locationCallBack" + "('" + escapeJs(locationJson) + "')");
    }

    /**
     * Coordinates use Java's double-to-string form and go as two quoted strings, longitude first,
     * to locationLL; 116.4 and 39.9 give locationLL('116.4','39.9').
     */
    public void getLocationLL(double longitude,double latitude){
        loadUrl("javascript:locationLL" + "('" + longitude + "','" + latitude + "')");
    }

    /**
     * The result is inserted unquoted and unescaped, so the caller must pass text that is itself a
     * JavaScript expression, such as a JSON object.
     */
    public void generalPayCallback(String result) {
        loadUrl("javascript:generalPayCallback" + "(" + result + ")");
    }


    /**
     * Both values are joined by a comma inside one quoted literal, so the page receives a single
     * argument such as 'wx,12'.
     */
    public void shareEduSuccess(String shareType,String itemIds) {
        loadUrl("javascript:xueBarShareSuccess" + "('" + escapeJs(shareType) + "," + escapeJs(itemIds) + "')");
    }

    /**
     * @param result "1" 确定, "0" 取消
     * @param tag 弹窗标识
     */
    public void alertSelectResult(String result, String tag) {
        loadUrl("javascript:alertSelectesult" + "('" + escapeJs(result) + "','" + escapeJs(tag) + "')");
    }

    public void certificationSuccess(String certificationType) {
        if (TextUtils.isEmpty(certificationType)) {
            return;
        }
        loadUrl("javascript:certificationSuccess" + "('" + escapeJs(certificationType) + "')");
    }

    public void hasMaps(String fromLatitude, String fromLongitude, String uuid) {
        loadUrl("javascript:hasMaps('" + escapeJs(fromLatitude) + "'" + "," + "'" + escapeJs(fromLongitude) + "','" + escapeJs(uuid) + "')");
    }

    public void loginSuccess(String loginToken) {
        if (TextUtils.isEmpty(loginToken)) {
            return;
        }
        loadUrl("javascript:loginSuccess" + "('" + escapeJs(loginToken) + "')");
    }

    public void clickAndroidReturn() {
        loadUrl("javascript:clickAndroidReturn()");
    }

    public void selectContactCallBack(String name, String phone) {
        loadUrl("javascript:selectContactCallBack" + "('" + escapeJs(name) + "','" + escapeJs(phone) + "')");
    }

    public void copyInfoCallback(String clipboardText) {
        loadUrl("javascript:copyInfoCallback" + "('" + escapeJs(clipboardText) + "')");
    }

    public void userInfoRes(String result) {
        loadUrl("javascript:userInfoRes" + "('" + escapeJs(result) + "')");
    }

    public void androidCallJS() {
        loadUrl("javascript:androidCallJS()");
    }

    public void jsCallOCTipsCallBack() {
        loadUrl("javascript:jsCallOCTipsCallBack()");
    }

    public void closePage() {
        loadUrl("javascript:closePage()");
    }
}
