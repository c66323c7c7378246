/*
 * Android Application subclass that keeps static references to itself and, in onCreate, sets up
 * sharing, the HTTP client, a process-wide uncaught-exception handler and the Baidu map SDK with
 * BD09LL coordinates. Two static fields exist: instance is set as soon as the object is
 * constructed, appContext only once onCreate runs.
 */
package com.allanor.assessment.app;

import android.app.Application;

import app.crash.CrashHandler;
import app.net.HttpClient;
import app.common.share.WeChatShare;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;

public class AppContext extends Application {

    public static AppContext appContext;
    public static AppContext instance = null;

    public AppContext() {
        instance = this;
    }

    public static synchronized AppContext getInstance() {
        if (null == instance) {
            instance = new AppContext();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        WeChatShare.init(this);
        HttpClient.init(this);
        initExceptionHandler();
        // 在使用 SDK 各组件之前初始化 context 信息
        SDKInitializer.initialize(this);
        // 设置百度地图使用的坐标类型
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }

    public final void initExceptionHandler() {
        // Applies to every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.create());
    }
}
