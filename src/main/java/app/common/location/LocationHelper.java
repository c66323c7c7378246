/*
 * Runs a one-shot Baidu location request and hands the result to two optional consumers: a Java
 * LocationCallback and a WebView page through WebViewActivityJsUtils. A shared singleton holds the
 * client, the target WebView, the callback and the notifyWeb flag. startLocation builds and starts
 * the client, and the inner listener stops it again on the first result before forwarding that
 * result. Set the callback or WebView before calling startLocation, because the listener reads
 * those fields only when a fix arrives.
 */
package app.common.location;

import android.content.Context;
import android.webkit.WebView;

import app.util.AppUtils;
import app.util.ValidationUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.allanor.assessment.web.WebViewActivityJsUtils;

/**
 * @description 定位帮助类
 */

public class LocationHelper {

    /**
     * Shared instance. getInstance and getInstanceWithView create it lazily, and the no-argument
     * constructor also overwrites it with each new object.
     */
    public static LocationHelper instance;
    public LocationClient locationClient; // 定位客户端
    public WebView webView;
    public LocationCallback callback;
    /**
     * Set on each startLocation call and read by the listener to decide whether the page gets the
     * JSON result.
     */
    public Boolean notifyWeb;

    public interface LocationCallback {
        void onLocation(BDLocation location);
    }

    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    public static synchronized LocationHelper getInstanceWithView(WebView webView) {
        if (instance == null) {
            instance = new LocationHelper(webView);
        } else {
            // An existing instance keeps its client and callback and only switches the WebView
            // that later results go to.
            instance.webView = webView;
        }
        return instance;
    }

    public LocationHelper() {
        instance = this;
    }

    public LocationHelper(WebView webView) {
        setWebView(webView);
    }

    /**
     * 释放定位
     */
    public void release() {
        stopLocation();
        // The callback field is kept, so a later startLocation still reports to it.
        webView = null;
    }

    /**
     * 启动定位功能
     */
    public void startLocation(Context context, boolean notifyWeb) {
        this.notifyWeb = notifyWeb; // 是否通知web

        // The client and its options are built only when none exists. stopLocation drops the
        // client, so each start after a stop builds a fresh client with these options.
        if (locationClient == null) {
            locationClient = new LocationClient(context); // 声明Location客户端
            LocationClientOption mOption = new LocationClientOption();
            WebLocationListener listener = new WebLocationListener();
            locationClient.registerLocationListener(listener);
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 高精度模式
            mOption.setCoorType("gcj02");  // 设置返回地址是国测局火星坐标系
            mOption.setScanSpan(0); // 设置只定位一次
            mOption.setIsNeedAddress(true); // 返回地址信息
            mOption.setNeedDeviceDirect(false); // 不返回手机机头方向
            mOption.setLocationNotify(true); // 设置是否当GPS有效时按照1S1次频率输出GPS结果
            mOption.setIgnoreKillProcess(true); // 忽略结束定位进程
            mOption.setIsNeedLocationDescribe(true); // 描述信息
            mOption.setIsNeedLocationPoiList(true); // 兴趣点列表
            mOption.SetIgnoreCacheException(false); // 不忽略异常信息
            mOption.setOpenGps(true); // 打开gps
            mOption.setIsNeedAltitude(false); // 去除海拔高度
            mOption.setOpenAutoNotifyMode(); // 设置自动更新模式（自动刷新）
            // 自动刷新间隔和方式
            mOption.setOpenAutoNotifyMode(3000, 1, 1);
            locationClient.setLocOption(mOption);
        }
        locationClient.start();
    }

    /**
     * @description 关闭定位服务
     */
    public final void stopLocation() {
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
        }
    }

    /**
     * @description 网页定位监听
     *              负责由定位sdk定位自动回调
     */
    public class WebLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            AppUtils.logInfo("TAG", JSON.toJSONString(location));
            // 收到定位结果后释放定位
            stopLocation();
            // For location type 505 the page gets a plain failure text, sent whatever notifyWeb
            // says, and the callback is not called.
            if (location.getLocType() == 505) {
                WebViewActivityJsUtils.getInstance(webView).getLocationInfo("获取定位信息失败");
            } else {
                // 纬度
                double mLatitude = location.getLatitude();
                // 经度
                double mLongitude = location.getLongitude();
                // 地址信息
                String address;
                // A missing address object or address text puts an empty string in the JSON
                // instead of null.
                if (ValidationUtils.isNotNull(location.getAddress()) && ValidationUtils.isNotNull(location.getAddress().address)) {
                    address = location.getAddress().address;
                } else {
                    address = "";
                }
                // Coordinates go in as strings, e.g. latitude 30.5 becomes "30.5", giving
                // {"latitude":"30.5","longitude":"114.3","address":"","adCode":...}.
                JSONObject jsonWrapper = new JSONObject();
                jsonWrapper.put("latitude", String.valueOf(mLatitude));
                jsonWrapper.put("longitude", String.valueOf(mLongitude));
                jsonWrapper.put("address", address);
                jsonWrapper.put("adCode",location.getAdCode());
                // The callback gets the raw BDLocation before the page is notified.
                if(callback != null){
                    callback.onLocation(location);
                }
                if (webView != null && notifyWeb) {
                    WebViewActivityJsUtils.getInstance(webView).getLocationInfo(jsonWrapper.toJSONString());
                }
            }
        }
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}
