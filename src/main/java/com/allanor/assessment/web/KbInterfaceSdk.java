/*
 * Exposes app features to page script in a WebView. Each @JavascriptInterface method is callable
 * from JavaScript. It opens an activity with a ParamMap of its arguments, changes the UserSession,
 * or delegates to KbInterfaceSdkSuper. Answers reach the page through WebViewActivityJsUtils bound
 * to mWebView rather than through return values. Location and camera calls check permissions
 * first; when permissions are missing, they request them and run the same action from the grant
 * callback.
 */
package com.allanor.assessment.web;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.web.SuccessCallback;
import app.account.UserSession;
import app.util.AppUtils;
import app.util.CommonUtils;
import app.util.ParamMap;
import app.util.PermissionManager;
import app.util.StringUtils;
import app.common.location.LocationHelper;

import com.alibaba.fastjson.JSON;

import com.allanor.assessment.activity.HomeActivity;
import com.allanor.assessment.activity.MapActivity;
import com.allanor.assessment.activity.ViewPagerActivity;
import com.allanor.assessment.base.BaseActivity;
import com.allanor.assessment.bean.eventbus.TabbarOpenPosition;
import com.allanor.assessment.bean.user.UserLoginBean;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class KbInterfaceSdk extends KbInterfaceSdkSuper {

	public KbInterfaceSdk(WebView webView, BaseActivity activity) {
		super(webView, activity);
	}

	/**
	 * From API 19, location counts as on when LOCATION_MODE is not 0, and a missing setting counts
	 * as off. Older versions only check that the allowed-providers string is non-empty.
	 */
	public static boolean isLocationEnabled(Context context) {
		if (Build.VERSION.SDK_INT >= 19) {
			try {
				return (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE) != 0);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
		}
	}


	@JavascriptInterface
	@Override
	public void appLogin() {
		// Like the other overrides here, this adds only the annotation that makes the method
		// callable from script, and defers to the superclass.
		super.appLogin();
	}
	
	@JavascriptInterface
	public void openWebView(String url, String status) {// 打开新开webview
		ParamMap map = new ParamMap();
		map.put("url", url);
		// The page's status string is forwarded to the new WebViewActivity under the key
		// appnavbarstatus.
		map.put("appnavbarstatus", status);
		activity.jump(WebViewActivity.class, map);
	}

	@JavascriptInterface
	public void exitLogin() {
		UserSession.getInstance().logout();
	}

	@JavascriptInterface
	public void getLocalImage() {
	}

	@JavascriptInterface
	public void preViewImage(int index, String data) {
		ParamMap paramMap = new ParamMap();
		paramMap.put("images", data);
		paramMap.put("currentIndex", index);
		activity.jump(ViewPagerActivity.class,paramMap);
	}

	@JavascriptInterface
	public void clipboard(String data) {
		AppUtils.copyToClipboard(data, activity);
	}

	@Override
	@JavascriptInterface
	public void alert(String tag, String title, String content, String cancelBtnTxt, String sureBtnTxt, String cancelBtnColor, String sureBtnColor) {
		super.alert(tag, title, content, cancelBtnTxt, sureBtnTxt, cancelBtnColor, sureBtnColor);
	}

	@JavascriptInterface
	public void queryMap() {

	}
	
	@Override
	@JavascriptInterface
	public void kbShareWeb(String title, String content, String url, String imageUrl) {
		super.kbShareWeb(title, content, url, imageUrl);
	}

	@Override
	@JavascriptInterface
	public void shareSingleImage(String data) {
		super.shareSingleImage(data);
	}

	@Override
	@JavascriptInterface
	public void shareText(String data) {
		super.shareText(data);
	}

	@JavascriptInterface
	public void getUserInfo() {
		UserLoginBean bean = UserSession.getInstance().getLoginBean();
		// The page always gets an answer: the login bean as JSON, or an empty JSON object when no
		// one is logged in.
		if (bean!=null) {
			WebViewActivityJsUtils.getInstance(mWebView).userInfoRes(JSON.toJSONString(bean));
		}else{
			WebViewActivityJsUtils.getInstance(mWebView).userInfoRes(JSON.toJSONString(new HashMap<String,String>()));
		}
	}

	@JavascriptInterface
	public void getClipboardInfo() {
		WebViewActivityJsUtils.getInstance(mWebView).copyInfoCallback(CommonUtils.getClipboardText(activity));
	}

	@JavascriptInterface
	public void getUserMark(String info) {

	}
	
	@JavascriptInterface
	public void destroyAccount() {//注销账号

	}


	@Override
	@JavascriptInterface
	public void monitorBackPressed(String script) {
		super.monitorBackPressed(script);
	}
	
	@JavascriptInterface
    public void showPDF(String pdfUrl, String pdfTitle, String isShare, String pdfShareDesc, String pdfShareTitle, String pdfShareUrl, String pdfShareIcon) {
		ParamMap map = new ParamMap();
		map.put("pdfShareUrl", pdfShareUrl);
		map.put("pdfUrl", pdfUrl);
		// Concatenation turns a null title into the text "null" instead of a null extra.
		map.put("itemName", pdfTitle + "");
		map.put("isShare", isShare);
		map.put("pdfShareDesc", pdfShareDesc);
		map.put("pdfShareIcon", pdfShareIcon);
		map.put("pdfShareTitle", pdfShareTitle);
		super.openPdfActivity(activity,map);
	}


    @JavascriptInterface
    public void chooseImage(String data) {
		super.selectPhoto(data);
	}

    @JavascriptInterface
	public void backHomeAction(int value) {// 回到首页并切换到指定标签
		activity.jump(HomeActivity.class);
		// This is a plain, non-sticky EventBus post, so only subscribers registered at this moment
		// receive the tab index.
		EventBus.getDefault().post(new TabbarOpenPosition(value));
	}

    @JavascriptInterface
	public void setBadgeValue(String position , String data){
		super.setTabarRedDot(position,data);
	}
	
	@Override
	@JavascriptInterface
	public void makePhoneCall(String phone) {
		super.makePhoneCall(phone);
	}
	
	@JavascriptInterface
	public void locationInfo() {
		// The location service is checked before permissions. When it is off, the user sees a
		// toast and the page receives nothing.
		if (!isLocationEnabled(activity)) {
			activity.toast("请先开启手机定位服务");
			return;
		}
		if (PermissionManager.getInstance().checkPermissions(activity, PermissionManager.locationPermissions)) {
			baseLocationInfo = LocationHelper.getInstanceWithView(mWebView);
			baseLocationInfo.startLocation(activity.getApplicationContext(),true);
		} else {
			// This runs the same location start as the granted branch, once permission arrives,
			// using the application context.
			super.requestLocationPermission(()-> {
					baseLocationInfo = LocationHelper.getInstanceWithView(mWebView);
					baseLocationInfo.startLocation(activity.getApplicationContext(),true);
				}
			);
		}
	}

	@JavascriptInterface
	public void chooseAddress(String range) {
		if (PermissionManager.getInstance().checkPermissions(activity, PermissionManager.locationPermissions)) {
			Intent intent = new Intent(activity, MapActivity.class);
			intent.putExtra("range", range);
			// The picked address comes back through the activity's onActivityResult under request
			// code 9913, which that handler must match.
			activity.startActivityForResult(intent, 9913);
		} else {
			super.requestLocationPermission(()-> {
				Intent intent = new Intent(activity, MapActivity.class);
				intent.putExtra("range", range);
				activity.startActivityForResult(intent, 9913);
			});
		}
	}

	@JavascriptInterface
	public void requestLocationPermission() {
		super.requestLocationPermission(null);
	}

	@JavascriptInterface
	public void getRecording() {

	}

	@JavascriptInterface
	public void setStatusBar(String color, String dark, int hideState) {
		super.statusBarStyle(color,dark,hideState);
	}

	@JavascriptInterface
	public void updateUserInfo(String info) {
		// Empty input is ignored. A parse failure is logged, and mergeLoginBean then receives
		// null.
		if (StringUtils.isNotEmpty(info)) {
			UserLoginBean bean = null;
			try {
				bean = JSON.parseObject(info, UserLoginBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			UserSession.mergeLoginBean(bean);
		}
	}

	@JavascriptInterface
	public void toFinish() {
		activity.finishActivity();
	}

	@JavascriptInterface
	public void testSentObj(Object object) {

	}

	@JavascriptInterface
	public void toast(String info,String time) {
		CommonUtils.showToast(activity, info);
	}

	@JavascriptInterface
	public void openCamera(String original,String mark,String device) {//拍照
		// This requires every permission in allPermissions, not just camera access. The request is
		// posted to the UI thread because bridge methods run on a WebView background thread.
		if (PermissionManager.getInstance().checkPermissions(activity, PermissionManager.allPermissions)) {
			super.openCameraFunc(original,mark,device);
		}else{
			SuccessCallback successCallback = new SuccessCallback() {
				@Override
				public void onSuccess() {
					openCameraFunc(original,mark,device);
				}
			};
			activity.runOnUiThread(()->PermissionManager.getInstance().requestPermissions(activity, successCallback,7,PermissionManager.allPermissions));
		}
	}

	@Override
	@JavascriptInterface
	public void openFileManager(String businessId, String documentClass, String documentType) {
		super.openFileManager(businessId,documentClass,documentType);
	}

	@Override
	@JavascriptInterface
	public void openMapApp(double source_lat, double source_lon, String source_name, double dest_lat, double dest_lon, String dest_name) {
		super.openMapApp(source_lat , source_lon , source_name , dest_lat, dest_lon , dest_name);
	}


	//=================未实现
	@JavascriptInterface
	public void endTimeCountDown(String info) {

	}

	@JavascriptInterface
	public void kbFullScreens(String txt) {

	}
}
