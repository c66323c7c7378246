/*
 * Hosts the app's web pages in a WebView and connects them to native features. initWebView builds
 * the WebView, registers the KbInterfaceSdk bridge as "amAndroid" and installs a WebViewClient and
 * WebChromeClient; those clients drive the loading and error view, full-screen video and the file
 * chooser. Activities started by the chooser or by the page report back through onActivityResult.
 * It hands picked files to the WebView's pending callback, or compresses, watermarks,
 * base64-encodes or uploads images and passes the outcome to the page through
 * WebViewActivityJsUtils. initWebView or the setInterface overload must run first, because they
 * set mWebView and webViewBean, which every later step reads. webViewBean carries per-page state
 * between starting an activity and handling its result, such as the camera photo path, the batch
 * counter and the upload fields.
 */
package com.allanor.assessment.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.thread.ThreadUtils;
import app.util.AppUtils;
import app.util.Base64Utils;
import app.util.CameraHelper;
import app.util.ImageUtils;
import app.util.UriUtils;
import app.util.ValidationUtils;
import app.common.location.LocationHelper;
import app.net.AppPaths;
import app.net.HttpClient;
import app.net.SimpleCallback;
import app.web.WebImageHelper;
import app.web.WebPageCallback;

import com.baidu.mapapi.search.core.PoiInfo;
import com.allanor.assessment.app.AppContext;
import com.allanor.assessment.view.PageStateView;
import com.allanor.assessment.web.KbInterfaceSdk;
import com.allanor.assessment.web.WebViewActivityJsUtils;
import com.allanor.assessment.web.WebViewBean;
import com.lzy.okgo.model.HttpParams;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseWebActivity extends BaseActivity {

    //针对5.0以上的版本处理图片上传的
    public static final int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Holds the callback from onShowFileChooser until onActivityResult delivers a result for
     * INPUT_FILE_REQUEST_CODE and clears it, so only one request is pending at a time.
     */
    public ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Read and cleared by onActivityResult for FILECHOOSER_RESULTCODE; while it is null, that
     * result is ignored.
     */
    public ValueCallback<Uri> mUploadMessage;
    public static final int FILECHOOSER_RESULTCODE = 2;

    /**
     * Set by onLoadError and reset when a page starts, so onPageFinished can leave the error
     * message and nav bar showing after a failed load.
     */
    private boolean isError;
    public WebView mWebView;
    /**
     * Must be non-null before a page goes full screen, because onShowCustomView adds the video
     * view to it without a check.
     */
    public FrameLayout video_fullView;// 全屏时视频加载view
    /**
     * Non-null exactly while a full-screen video view is attached to video_fullView;
     * onShowCustomView and onHideCustomView test it to decide whether to act.
     */
    public View xCustomView;
    public WebChromeClient.CustomViewCallback xCustomViewCallback;
    public KbInterfaceSdk kbInterfaceSDK;

    public PageStateView pageStateView;//加载框
    /**
     * When false, the nav bar is hidden after every page that loads without error.
     */
    public boolean showNavBarStatus = false;  //导航栏是否保持显示状态

    /**
     * When true, the back key is handed to the page; onLoadError sets it false so that back closes
     * the activity normally.
     */
    public boolean monitorBackPressed = true;
    public WebViewBean webViewBean;

    /**
     * Turns on JavaScript and pinch zoom with built-in controls, plus a wide viewport in
     * single-column overview layout; a null WebView is ignored.
     */
    public static void isCanZoom(WebView wv) {
        if (wv != null) {
            WebSettings ws = wv.getSettings();
            ws.setJavaScriptEnabled(true);
            ws.setSupportZoom(true);
            ws.setBuiltInZoomControls(true);
            ws.setUseWideViewPort(true);
            ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            ws.setLoadWithOverviewMode(true);
        }
    }

    @JavascriptInterface
    @SuppressLint("SetJavaScriptEnabled")
    public static void webViewLoadings(Activity activity, Context context, WebView wv, String url) {
        WebImageHelper.bindImageLongClick(activity, context, wv);
        WebSettings ws = wv.getSettings();
        ws.setUseWideViewPort(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setLoadWithOverviewMode(true);
        ws.setBuiltInZoomControls(false);
        ws.setSupportZoom(true);
        //允许加载本地文件html file协议
        ws.setAllowFileAccess(true);
        //设置WebView缓存方式
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Removes these interface names so that pages cannot reach them through JavaScript, as
        // older WebView builds register them by default.
        wv.removeJavascriptInterface("searchBoxJavaBridge_");
        wv.removeJavascriptInterface("accessibility");
        wv.removeJavascriptInterface("accessibilityTraversal");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv.getSettings().setLoadsImagesAutomatically(true);
        } else {
            wv.getSettings().setLoadsImagesAutomatically(false);
        }
        ws.setTextZoom(100);
        ws.setJavaScriptEnabled(true);
        // Appends an app tag to the default user agent so that pages and servers can recognise the
        // app; if reading the default throws, the system "http.agent" property is used as the base
        // instead.
        String appUserAgent = "";
        try {
            appUserAgent = ws.getUserAgentString() + " Assessment/3.0.6";
            AppUtils.logInfo("TAG", "user_agent  = " + appUserAgent);
        } catch (Exception e) {
            appUserAgent = System.getProperty("http.agent") + " Assessment/3.0.6";
        }
        wv.getSettings().setUserAgentString(appUserAgent);

        // Mixed-content mode exists only from API 21, so older devices keep their default
        // behaviour.
        if (Build.VERSION.SDK_INT >= 21) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Pages loaded from file URLs may not read other files or reach other origins through
        // JavaScript.
        ws.setAllowUniversalAccessFromFileURLs(false);
        ws.setAllowFileAccessFromFileURLs(false);

        // getDir places the folder under the app's private storage; the same path serves both the
        // geolocation store and the web database.
        String databasePath = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        ws.setGeolocationEnabled(true);
        ws.setGeolocationDatabasePath(databasePath);
        ws.setDatabasePath(databasePath);
        //启用DOM存储
        ws.setDomStorageEnabled(true);
        //启用数据库
        ws.setDatabaseEnabled(true);
        // Network images are blocked at the point the URL is loaded.
        ws.setBlockNetworkImage(true);
        // 加载需要显示的网页
        wv.loadUrl(url);
    }

    /**
     * Builds the page client through WebImageHelper; the callbacks tie page events to the loading
     * dialog, pageStateView, the nav bar and back-key routing.
     */
    public WebViewClient getWebViewClient() {
        return WebImageHelper.createWebViewClient(this, mWebView, webViewBean, new WebPageCallback() {
            @Override
            public void onPageStarted() {
                isError = false;
                dialogLoadingShow();
            }

            @Override
            public void onPageFinished() {
                dialogLoadingDismiss();
                if (!isError) {
                    //不是错误的情况下,如果不显示导航栏不显示,
                    if (!showNavBarStatus) {
                        setNavBarVisibility(View.GONE);
                    }
                    // pageStateView must be set before a page finishes loading without error,
                    // because here it is used without a null check.
                    pageStateView.hideLoading();
                }
            }

            @Override
            public void onLoadError() {
                // Shows a tap-to-refresh message that calls mWebView.reload(), and stops routing
                // the back key to the page, which failed to load.
                isError = true;
                if (pageStateView != null) {
                    setNavBarVisibility(View.VISIBLE);
                    pageStateView.showMessage("无法找到相关页面,点击刷新");
                    pageStateView.setPageStateListener(() -> reloadWebView());
                }
                monitorBackPressed = false;
            }

            private void reloadWebView() {
                if (mWebView != null)
                    mWebView.reload();
            }
        });
    }

    /**
     * 初始化webView
     */
    public void initWebView(LinearLayout mLayout) {
        // Order matters: mWebView must exist before setInterface and getWebViewClient run, because
        // both read it. The new WebViewBean resets per-page state, and no URL is loaded here.
        mWebView = new WebView(me);
        ViewGroup.LayoutParams mWebViewLP = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(mWebViewLP);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mLayout.addView(mWebView);
        webViewBean = new WebViewBean();
        setInterface();
        // 设置浏览器单击事件和拦截事件
        WebViewClient webViewClient = getWebViewClient();
        mWebView.setWebViewClient(webViewClient);
        // 设置WebChromeClient
        mWebView.setWebChromeClient(mWebChromeClient);
    }

    /**
     * Registers a one-time location callback before starting location, so the fix cannot arrive
     * unhandled; once it arrives, the watermark is drawn on the UI thread and the bitmap is sent
     * to the page.
     */
    public void makePhoto(Context context, String path, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        LocationHelper.getInstance().setCallback(location -> ThreadUtils.runOnUiThread(() -> {
            Bitmap watermarked = ImageUtils.drawWatermark(context, bitmap, location);
            AppUtils.writeErrorLog("\n  drawsuccess：" + watermarked);
            WebViewActivityJsUtils.getInstance(mWebView).openCameraResult(watermarked);
        }));
        LocationHelper.getInstance().startLocation(AppContext.getInstance(), false);
    }

    /**
     * Shared chrome client that handles the file chooser, titles, geolocation prompts and
     * full-screen video for mWebView.
     */
    public WebChromeClient mWebChromeClient = new WebChromeClient() {
        public boolean enabled = true;

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        @TargetApi(21)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Any earlier pending callback is completed with null first, because the WebView waits
            // for every chooser callback before it opens another chooser.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            // A camera option is offered only if some app can take the picture and a target file
            // was created; the "file:" path is saved so onActivityResult can return it when the
            // camera sends back no data.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = AppUtils.getPhotoFile("tmp.png");
                    takePictureIntent.putExtra("PhotoPath", webViewBean.mCameraPhotoPath);
                } catch (Exception ex) {
                    // Error occurred while creating the File
                    AppUtils.logInfo("WebViewSetting", "Unable to create Image File");
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    webViewBean.mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    // File creation failed, so no camera option is offered.
                    takePictureIntent = null;
                }
            }

            Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentIntent.setType(fileChooserParams != null && (fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) ? ValidationUtils.join(fileChooserParams.getAcceptTypes(), ',') : "image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
                System.out.println(takePictureIntent);
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentIntent);
            String mimeType = contentIntent.getType();
            if (TextUtils.equals(mimeType, "image/*")) {
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择图片");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                // 图片
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mimeType);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
            } else {
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择文件");
            }
            // Returning true tells the WebView that the result will come through
            // mFilePathCallback.
            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        // 获取Web页中的标题
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title becomes the activity title.
            setTitle(title);
        }

        // 获取Web页中的图标
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onHideCustomView() {
            // Undoes onShowCustomView: leaves full screen, detaches the video view and hides the
            // container, and only then notifies the WebView through the saved callback.
            if (xCustomView == null) {
                return;
            }
            AppUtils.exitFullScreen(me);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);// 释放强制横屏
            xCustomView.setVisibility(View.GONE);
            video_fullView.removeView(xCustomView);
            xCustomView = null;
            video_fullView.setVisibility(View.GONE);
            xCustomViewCallback.onCustomViewHidden();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants location to every origin that asks, and the final true keeps the grant for
            // later requests.
            callback.invoke(origin, true, true);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);// 释放强制横屏
            AppUtils.enterFullScreen(me);
            // If a video is already full screen, the new request is dismissed at once through its
            // own callback.
            if (xCustomView != null) {// 不允许同时开启多个视频进行播放
                callback.onCustomViewHidden();
                return;
            }
            video_fullView.addView(view);
            xCustomView = view;
            xCustomViewCallback = callback;
            video_fullView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (result != null) {
                String path = CameraHelper.getPathFromUri(me, result);
                if (!TextUtils.isEmpty(path)) {
                    result = Uri.parse("file:///" + path);
                }
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    if (webViewBean.mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(webViewBean.mCameraPhotoPath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        }
        // This second stage runs for every request code, including those handled above, but only
        // on RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            // A document picked for code 10086 is uploaded through uploadFile.
            if (requestCode == 10086) {
                if (data == null) return;
                Uri imageUri = data.getData();
                if (imageUri == null) return;
                uploadFile(imageUri);
            } else {
                Luban.Builder compressBuilder = null;
                // For codes 17 and 3333, webViewBean.photoPath is compressed and decoded according
                // to webViewBean.original. The bitmap is watermarked through makePhoto when
                // webViewBean.watermark is set, and any failure sends null to the page.
                if (requestCode == 17 || requestCode == 3333) {
                    compressBuilder = Luban.with(me).load(webViewBean.photoPath).setCompressListener(new OnCompressListener() {
                        @Override
                        public void onError(Throwable e) {
                            WebViewActivityJsUtils.getInstance(mWebView).openCameraResult(null);
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            ImageUtils.loadBitmap(me, file.getAbsolutePath(), webViewBean.original, new ImageUtils.SimpleImageCallback() {
                                @Override
                                public void onSuccess(Bitmap bitmap) {
                                    if (bitmap != null) {
                                        if (webViewBean.watermark) {
                                            makePhoto(me, file.getAbsolutePath(), bitmap);
                                        } else {
                                            WebViewActivityJsUtils.getInstance(mWebView).openCameraResult(bitmap);
                                        }
                                    } else {
                                        WebViewActivityJsUtils.getInstance(mWebView).openCameraResult(null);
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    WebViewActivityJsUtils.getInstance(mWebView).openCameraResult(null);
                                }
                            });
                        }
                    });
                } else if (requestCode == 3330) {
                    // For code 3330, every selected file is compressed. Each success adds its
                    // base64 string and increments webViewBean.index. When the count equals
                    // files.size(), for example the third success out of three, the JSON array is
                    // sent once and the counter resets. onError does nothing, so if any file fails
                    // the count never reaches the total and nothing is sent.
                    List<Uri> selectedUris = Matisse.obtainResult(data);
                    List<String> base64Photos = new ArrayList<>();
                    List<String> files = new ArrayList<>();
                    for (int i = 0; i < selectedUris.size(); i++) {
                        files.add(UriUtils.getPathFromUri(this, selectedUris.get(i)));
                    }
                    // With no selection nothing is launched; returning here also keeps
                    // compressBuilder from being launched while still null.
                    if (files.size() == 0) {
                        return;
                    }
                    webViewBean.index = 0;
                    compressBuilder = Luban.with(me).load(files).ignoreBy(200).setCompressListener(new OnCompressListener() {
                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            try {
                                String photoBase64 = Base64Utils.encodeFileToBase64(file.getAbsolutePath());
                                base64Photos.add(photoBase64);
                                webViewBean.index++;
                                if (webViewBean.index == files.size()) {
                                    webViewBean.index = 0;
                                    String results = JSON.toJSONString(base64Photos);
                                    WebViewActivityJsUtils.getInstance(mWebView).photoAlbumSelect(results);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (9913 == requestCode) {
                    // For code 9913, the picked point's latitude is reduced by 0.006 and its
                    // longitude by 0.0065 before being sent with the address, so latitude 30.0
                    // becomes 29.994. A missing PoiInfo sends nothing.
                    PoiInfo info = data.getParcelableExtra("poiInfo");
                    if (info == null) {
                        // 地图获取失败
                        return;
                    }
                    JSONObject params = new JSONObject();
                    params.put("latitude", info.getLocation().latitude - 0.006);
                    params.put("longitude", info.getLocation().longitude - 0.0065);
                    params.put("address", info.getAddress());
                    WebViewActivityJsUtils.getInstance(mWebView).locationCallBack(params.toJSONString());
                    return;
                } else {
                    // Other codes go to the superclass; the return skips the launch below, because
                    // no builder was made.
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                // Reached only from the two compression branches, which always set
                // compressBuilder.
                compressBuilder.launch();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // While monitoring is on, the page's return handler decides what back does; otherwise the
        // normal activity back behaviour applies.
        if (monitorBackPressed) {
            if (mWebView == null) {
                super.onBackPressed();
            }
            WebViewActivityJsUtils.getInstance(mWebView).clickAndroidReturn();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bridge's location updates are stopped when the activity is destroyed.
        if (kbInterfaceSDK != null) {
            kbInterfaceSDK.closeLocation();
        }
    }

    /**
     * 从Android端到页面的接口
     */
    @SuppressLint("JavascriptInterface")
    public void setInterface() {
        // Exposes kbInterfaceSDK to page JavaScript as window.amAndroid; mWebView must already
        // exist.
        this.kbInterfaceSDK = new KbInterfaceSdk(mWebView, me);
        // 加入Android本地接口
        mWebView.addJavascriptInterface(kbInterfaceSDK, "amAndroid");
    }

    /**
     * @param webView         webView
     * @param url             要加载的地址，为空时不加载
     * @param newWebViewBean  页面配置，为空时沿用当前配置
     */
    public void setInterface(WebView webView, String url, WebViewBean newWebViewBean) {
        // Adopts a WebView created elsewhere, replacing mWebView and the bridge. A null bean keeps
        // the current configuration, and a null url skips both configuring settings and loading.
        if (newWebViewBean != null) {
            webViewBean = newWebViewBean;
        }
        mWebView = webView;
        kbInterfaceSDK = new KbInterfaceSdk(webView, me);
        webView.addJavascriptInterface(kbInterfaceSDK, "amAndroid");
        if (url != null) {
            // 加载页面
            webViewLoadings(this, this, webView, url);
        }
    }

    /**
     * Uploads the file with the businessId, documentClass and documentType from webViewBean. The
     * response JSON is URL-encoded as UTF-8 before it is passed to the page's getPdfUrl, and the
     * transparent loading view is hidden whatever the outcome.
     */
    public void uploadFile(Uri uri) {
        if (pageStateView != null) {
            pageStateView.showTransparentLoading();
        }
        HttpParams params = new HttpParams();
        params.put("businessId", webViewBean.businessId);
        params.put("documentClass", webViewBean.documentClass);
        params.put("documentType", webViewBean.documentType);
        File file = null;
        try {
            String path = UriUtils.getPathFromUri(this, uri);
            file = new File(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the path cannot be resolved, the exception leaves file null; a null or zero-length
        // file gets a toast instead of a request.
        if (file != null && file.length() != 0) {
            HttpClient.uploadFile(AppPaths.buildAppUrl("/app/document/upload"), params, file, new SimpleCallback() {
                @Override
                public void onSuccess(String json) {
                    Log.e("TAG", "1111===========  " + json);
                    try {
                        WebViewActivityJsUtils.getInstance(mWebView).getPdfUrl(URLEncoder.encode(json, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (pageStateView != null) {
                        pageStateView.hideLoading();
                    }
                }

                @Override
                public void onFailure(String errMsg) {
                    toast(errMsg + "");
                    if (pageStateView != null) {
                        pageStateView.hideLoading();
                    }
                }

            });
        } else {
            toast("所选文件为空或无法读取");
            if (pageStateView != null) {
                pageStateView.hideLoading();
            }
        }
    }
}
