/*
 * Lets a web page in a WebView trigger native actions: alert dialogs whose answer goes back to the
 * page, share sheets, photo picking and camera capture, a file chooser, phone calls, map
 * navigation, status-bar and tab red-dot changes, and the location permission. Every method works
 * on the BaseActivity and WebView handed to the constructor, and the ones that show dialogs or ask
 * for permissions post to the UI thread first. Later results such as picked photos, camera shots
 * and chosen files are not returned here: the request details are written into the host
 * BaseWebActivity's webViewBean and an activity is started for a result with a fixed request code.
 * Map navigation runs getMapList, then showPopWindow, then one of the three open methods, matched
 * by label string.
 */
package com.allanor.assessment.web;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import app.web.SuccessCallback;
import app.util.AppUtils;
import app.util.CameraHelper;
import app.util.CommonUtils;
import app.util.ParamMap;
import app.util.PermissionManager;
import app.common.location.LocationHelper;
import app.common.share.WeChatShare;
import app.dialog.IosAlertDialog;
import app.dialog.ListDialog;
import app.dialog.ShareDialog;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import com.allanor.assessment.R;
import com.allanor.assessment.activity.login.LoginActivity;
import com.allanor.assessment.base.BaseActivity;
import com.allanor.assessment.base.BaseWebActivity;
import com.allanor.assessment.bean.eventbus.TabbarRedDotEvent;
import com.allanor.assessment.view.alert.dialogfragments.ConfirmDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Declares no abstract methods. Subclasses must call the constructor, which also builds
 * rxPermissions from the activity.
 */
public abstract class KbInterfaceSdkSuper {

    /**
     * Receives the label of the tapped row in the map picker, the same string getMapList put into
     * the list.
     */
    public static interface SelectMapI {
        void select(String name);
    }

    /**
     * The host for every dialog, toast, jump and intent. Only statusBarStyle checks it for null;
     * every other method dereferences it directly.
     */
    public BaseActivity activity = null;
    /**
     * Nothing in this class assigns it, so closeLocation only releases it when other code has set
     * it.
     */
    public LocationHelper baseLocationInfo;
    public RxPermissions rxPermissions;
    /**
     * The map picker on screen, or null after a row is tapped. showPopWindow dismisses any earlier
     * picker before it builds a new one.
     */
    private ListDialog popWindowMap;
    public WebView mWebView;

    public KbInterfaceSdkSuper(WebView webView, BaseActivity activity) {
        mWebView = webView;
        this.activity = activity;
        rxPermissions = new RxPermissions(activity);
    }
    /**
     * Returns null when the activity is some other BaseActivity. openFileManager and
     * openCameraFunc then stop silently, because they need its webViewBean.
     */
    private BaseWebActivity getBaseWebActivity(){
        BaseWebActivity baseWebActivity = null;
        try {
            if ( activity instanceof BaseWebActivity ){
                baseWebActivity = (BaseWebActivity) activity;
            }
        }catch (Exception e){}
        return baseWebActivity;
    }

    /**
     * The choice goes back to the page through alertSelectResult: "1" for confirm and "0" for
     * cancel, each sent with tag so the page can tell which alert answered.
     */
    public void alert(final String tag, final String title, final String content, final String cancelBtnTxt, final String sureBtnTxt, final String cancelBtnColor, final String sureBtnColor) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showAlertDialog(title, content, cancelBtnTxt, sureBtnTxt, cancelBtnColor, sureBtnColor, new IosAlertDialog.Callback() {
                    @Override
                    public void confirm() {
                        WebViewActivityJsUtils.getInstance(mWebView).alertSelectResult("1", tag);
                    }

                    @Override
                    public void cancel() {
                        WebViewActivityJsUtils.getInstance(mWebView).alertSelectResult("0", tag);
                    }
                });
            }
        });
    }

    /**
     * copyLink copies the URL now loaded in mWebView, not the url argument. The two share buttons
     * pass title, desc, url and icon to shareLink, with target 0 from wechatFriend and 1 from
     * wechatFriendLine.
     */
    public void kbShareWeb(String title, String desc, final String url, String icon) {
        openShareDialog(new ShareDialog.ShareCallback() {
            @Override
            public void copyLink() {
                AppUtils.copyToClipboard(mWebView.getUrl(), activity);
            }

            @Override
            public void wechatFriend() {
                WeChatShare.getInstance().shareLink(0, title, desc, url, icon);
            }

            @Override
            public void wechatFriendLine() {
                WeChatShare.getInstance().shareLink(1, title, desc, url, icon);
            }
        });
    }

    /**
     * Uses the same dialog layout as kbShareWeb, but the share buttons send only imageUrl, and
     * copying still takes the WebView's current URL.
     */
    public void shareSingleImage(final String imageUrl) {
        openShareDialog(new ShareDialog.ShareCallback() {
            @Override
            public void copyLink() {
                AppUtils.copyToClipboard(mWebView.getUrl(), activity);
            }

            @Override
            public void wechatFriend() {
                WeChatShare.getInstance().shareImageByUrl(0, imageUrl);
            }

            @Override
            public void wechatFriendLine() {
                WeChatShare.getInstance().shareImageByUrl(1, imageUrl);
            }
        });
    }

    /**
     * The share buttons send plain text, and the copy button again copies the WebView's current
     * URL, not text.
     */
    public void shareText(final String text) {
        openShareDialog(new ShareDialog.ShareCallback() {
            @Override
            public void copyLink() {
                AppUtils.copyToClipboard(mWebView.getUrl(), activity);
            }

            @Override
            public void wechatFriend() {
                WeChatShare.getInstance().shareText(0, text);
            }

            @Override
            public void wechatFriendLine() {
                WeChatShare.getInstance().shareText(1, text);
            }
        });
    }

    /**
     * Builds a new ShareDialog on every call and keeps no reference to it.
     */
    private void openShareDialog(ShareDialog.ShareCallback callback) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.setCallback(callback);
        dialog.show();
    }

    /**
     * Jumps from the activity parameter, not the field. paramMap is passed through unchanged, so
     * it must carry the keys PDFActivity.initData reads, such as pdfUrl and itemName.
     */
    public void openPdfActivity(BaseActivity activity, ParamMap paramMap){
        activity.jump(PDFActivity.class,paramMap);
    }

    /**
     * max arrives as a string from the page and is parsed only after permission is granted.
     */
    public void selectPhoto(final String max) {//选择图片
        AppUtils.logInfo("TAG","max: "+max);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // requestEachCombined emits one result for all three permissions. granted is true
                // only when every one is granted.
                rxPermissions
                        .requestEachCombined(Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(permission -> {
                                if(permission.granted){
                                    // Any value that can't be parsed, or falls outside 1 to 9,
                                    // becomes 5. For example, "3" gives 3, while "12", "0" and
                                    // "abc" all give 5.
                                    int defaultMax = 5;
                                    try{
                                        defaultMax = Integer.parseInt( max );
                                    }catch (Exception e){
                                        defaultMax = 5;
                                    }
                                    if( defaultMax < 1 || defaultMax > 9 ){
                                        defaultMax = 5;
                                    }
                                    // The picked images come back to the activity's
                                    // onActivityResult under request code 3330. The in-picker
                                    // camera is off.
                                    Matisse.from(activity)
                                            .choose(MimeType.ofImage())
                                            .countable(false)
                                            .maxSelectable(defaultMax)
                                            .thumbnailScale(0.75f)
                                            .imageEngine(new GlideEngine())
                                            .capture(false)
                                            .forResult(3330);
                                } else if (permission.shouldShowRequestPermissionRationale){
                                    // At least one permission was refused without "don't ask
                                    // again", so a toast is enough and a later call can ask again.
                                    activity.toastS(R.string.permission_store_camera);
                                } else {
                                    // The permissions were refused permanently. A non-cancelable
                                    // dialog offers to open the app's system settings page
                                    // instead.
                                    final ConfirmDialog dialog = ConfirmDialog.newInstance(activity.getString(R.string.ts_str),
                                            activity.getString(R.string.permission_store_camera),
                                            activity.getString(R.string.go_setting), "", 0, 0);
                                    dialog.withCancelable(false);
                                    dialog.showDialog(activity.getSupportFragmentManager());
                                    dialog.setOnConfirmClickListener(v -> {
                                            try {
                                                // Targets the settings app's app-details screen for
                                                // this package. If no such component exists, the
                                                // exception is printed and the dialog stays open.
                                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails"));
                                                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                                activity.startActivity(intent);
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                    });
                                }
                        });

            }
        });

    }

    public void statusBarStyle(String color,String dark,int hideState){//修改状态栏样式
        if(activity !=null){
            activity.statusBarStyle(color,dark,hideState);
        }
    }

    public void appLogin(){
        ParamMap paramMap = new ParamMap();
        paramMap.put("isH5Login","1");
        activity.jump(LoginActivity.class,paramMap);
    }
    /**
     * Any exception from release is swallowed, so calling this when nothing was started is
     * harmless.
     */
    public void closeLocation(){
        try{
            if( baseLocationInfo != null ){
                baseLocationInfo.release();
            }
        }catch (Exception e){}
    }

    /**
     * 设置tabbar的红点
     */
    public void setTabarRedDot(String tabKey , String isRed){
        // Posts to the default EventBus. Only subscribers registered for TabbarRedDotEvent react,
        // and nothing comes back here.
        TabbarRedDotEvent event = new TabbarRedDotEvent(tabKey,isRed);
        EventBus.getDefault().post(event);
    }

    /**
     * Only the exact string "1" turns back-press monitoring on. Any other value, null included,
     * turns it off. For a host that isn't a BaseWebActivity this does nothing.
     */
    public void monitorBackPressed(String value) {
        try {
            if (activity instanceof BaseWebActivity) {
                ((BaseWebActivity) activity).monitorBackPressed = "1".equals(value);
            }
        }catch (Exception e){}
    }

    /**
     * The three ids are written into webViewBean before the chooser starts, so they are already in
     * place when the result for request code 10086 reaches the activity.
     */
    public void openFileManager(String businessId, String documentClass, String documentType) {
        BaseWebActivity baseWebActivity = getBaseWebActivity();
        if (baseWebActivity == null){
            return;
        }
        baseWebActivity.webViewBean.businessId = businessId;
        baseWebActivity.webViewBean.documentClass = documentClass;
        baseWebActivity.webViewBean.documentType = documentType;
        // Accepts any MIME type but only openable content, wrapped in a chooser titled by the
        // string below.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择文件");
        baseWebActivity.startActivityForResult(chooserIntent,10086);
    }

    /**
     * original and watermark become true only for the exact string "true". photoPath is set before
     * the camera starts, so it already names the file the camera will write.
     */
    public void openCameraFunc(String original, String watermark, String useH5Camera) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseWebActivity baseWebActivity = getBaseWebActivity();
                if (baseWebActivity == null){
                    return;
                }

                baseWebActivity.webViewBean.original = "true".equals(original);
                baseWebActivity.webViewBean.watermark = "true".equals(watermark);

                File image = CommonUtils.createImageFile(activity);

                // With useH5Camera "1", the photo goes to a cache file named image.jpg and comes
                // back under request code 3333. Any other value uses the file from createImageFile
                // and CameraHelper.takePhoto.
                if (TextUtils.equals("1",useH5Camera)){
                    activity.verifyCameraPermissions(activity,null);
                    File imageFile = CommonUtils.getCacheFile("image.jpg");
                    baseWebActivity.webViewBean.photoPath = imageFile.getAbsolutePath();
                    CameraHelper.takePhotoForResult(activity,imageFile,3333);
                }else{
                    baseWebActivity.webViewBean.photoPath = image.getAbsolutePath();
                    CameraHelper.takePhoto(activity, image);
                }
            }
        });
    }

    public void makePhoneCall(String phoneNumber) {
        Uri uri = Uri.parse("tel://" + phoneNumber);
        activity.startVerify(uri);
    }

    /**
     * Labels are added in a fixed order, one for each installed package. They must match the
     * strings compared in openMapApp exactly, or a tap will do nothing.
     */
    public List<String> getMapList() {
        List<String> mapList = new ArrayList<>();
        if (CommonUtils.isAppInstalled(activity, "com.autonavi.minimap")) {
            mapList.add("高德地图");
        }
        if (CommonUtils.isAppInstalled(activity, "com.tencent.map")) {
            mapList.add("腾讯地图");
        }
        if (CommonUtils.isAppInstalled(activity, "com.baidu.BaiduMap")) {
            mapList.add("百度地图");
        }
        return mapList;
    }

    /**
     * With no supported map app installed, the user only sees a toast. Otherwise the picker's
     * choice routes the same six arguments to the matching open method.
     */
    public void openMapApp(final double lat1, final double lng1, final String startName, final double lat2, final double lng2, final String destName) {
        final List<String> mapList = getMapList();
        if (mapList.size() > 0) {
            showPopWindow(mapList, new SelectMapI() {
                @Override
                public void select(String name) {
                    if ("高德地图".equals(name)) {
                        openGaoDeNavi(lat1, lng1, startName, lat2, lng2, destName);
                    } else if ("腾讯地图".equals(name)) {
                        openTencentMap(lat1, lng1, startName, lat2, lng2, destName);
                    } else if ("百度地图".equals(name)) {
                        openBaiDu(lat1, lng1, startName, lat2, lng2, destName);
                    }
                }
            });
        } else {
            activity.toast("请先安装高德地图");
        }
    }

    /**
     * Checks the package again, because the method is public and can be called without openMapApp.
     */
    public void openGaoDeNavi(double lat1, double lng1, String startName, double lat2, double lng2, String destName) {
        if (!CommonUtils.isAppInstalled(activity, "com.autonavi.minimap")) {
            activity.toast("请先安装高德地图");
            return;
        }
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("amapuri://route/plan?sourceApplication=exampleapp");
            // A start latitude of exactly 0 means no origin: sname, slat and slon are left out,
            // and only the destination is sent.
            if (0 != lat1) {
                sb.append("&sname=").append(Uri.encode(startName)).append("&slat=").append(lat1).append("&slon=").append(lng1);
            }
            // Names pass through Uri.encode, so spaces, '&' or '=' in a place name can't break the
            // query string.
            sb.append("&dlat=").append(lat2).append("&dlon=").append(lng2).append("&dname=").append(Uri.encode(destName))
                    .append("&dev=0").append("&t=0");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.autonavi.minimap");
            intent.setData(Uri.parse(sb.toString()));
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.toast("无法打开高德地图");
        }
    }

    /**
     * Only the destination is used. The start is always the fixed text and 0,0 coordinates in the
     * string, whatever lat1, lng1 and startName hold.
     */
    private void openTencentMap(double lat1, double lng1, String startName, double lat2, double lng2, String destName) {
        if (!CommonUtils.isAppInstalled(activity, "com.tencent.map")) {
            activity.toast("请先安装腾讯地图");
            return;
        }

        StringBuilder uriStr = new StringBuilder();
        uriStr.append("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord=0,0&to=");
        uriStr.append(Uri.encode(destName));
        uriStr.append("&tocoord=");
        uriStr.append(lat2).append(",").append(lng2);
        uriStr.append("&policy=1&referer=myapp");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriStr.toString()));
        activity.startActivity(intent);
    }

    private void openBaiDu(double lat1, double lng1, String startName, double lat2, double lng2, String destName) {
        if (!CommonUtils.isAppInstalled(activity, "com.baidu.BaiduMap")) {
            activity.toast("请先安装百度地图");
            return;
        }
        try {
            StringBuilder uriStr = new StringBuilder();
            uriStr.append("baidumap://map/direction?mode=driving&");
            // As with openGaoDeNavi, a start latitude of 0 leaves out the origin part, and only
            // the destination is sent.
            if (0 != lat1) {
                uriStr.append("origin=latlng:").append(lat1).append(",").append(lng1).append("|name:").append(Uri.encode(startName));
            }
            uriStr.append("&destination=latlng:").append(lat2).append(",").append(lng2).append("|name:").append(Uri.encode(destName));
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage("com.baidu.BaiduMap");
            intent.setData(Uri.parse(uriStr.toString()));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses any picker still showing from an earlier call before replacing the field with a
     * new ListDialog.
     */
    private void showPopWindow(final List<String> mapList, final SelectMapI selectListener) {
        if (popWindowMap != null && popWindowMap.isShowing()) {
            popWindowMap.dismiss();
        }
        popWindowMap = new ListDialog(activity, mapList);
        if (popWindowMap.isShowing()) {
            popWindowMap.dismiss();
            popWindowMap.setItems(mapList);
        }
        popWindowMap.show();
        popWindowMap.setItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (popWindowMap != null && popWindowMap.isShowing()) {
                    popWindowMap.dismiss();
                    popWindowMap = null;
                }
                if (selectListener != null) {
                    selectListener.select(mapList.get(position));
                }
            }
        });
        popWindowMap.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Request code 4 with the shared locationPermissions list. WebViewActivity forwards its
     * permission results to the same PermissionManager instance, which then calls onSuccess.
     */
    public void requestLocationPermission(SuccessCallback onSuccess) {
        activity.runOnUiThread(() -> PermissionManager.getInstance().requestPermissions(activity, onSuccess, 4,
                PermissionManager.locationPermissions));
    }
}
