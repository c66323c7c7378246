/*
 * Builds storage paths under external storage and request URLs from the default ServerConfig. The
 * paths are fixed once when the class loads, and creating a File object here makes no directory.
 * Every URL is the config's baseUrl followed by the given path.
 */
package app.net;

import android.annotation.SuppressLint;
import android.os.Environment;

import app.account.ServerConfig;

import java.io.File;

@SuppressLint("NewApi")
public class AppPaths {
    public static final File appDir;
    public static final String appDirPath;
    public static final File photoDir;

    static {
        // 应用根目录
        appDir = new File(Environment.getExternalStorageDirectory() + "/gonggu/");
        // 应用根目录的路径
        appDirPath = Environment.getExternalStorageDirectory() + "/gonggu";
        // 应用照片目录
        photoDir = new File(Environment.getExternalStorageDirectory() + "/gonggu/photo");
    }

    public static String buildUrl(String urlWithoutHost) {
        final ServerConfig serverConfig = ServerConfig.getDefault();
        return serverConfig.baseUrl + urlWithoutHost;
    }

    /**
     * Puts "/la-app" between the base URL and the path, so "/accessToken/refresh" becomes baseUrl
     * + "/la-app/accessToken/refresh".
     */
    public static String buildAppUrl(String urlWithoutHost) {
        final ServerConfig serverConfig = ServerConfig.getDefault();
        return serverConfig.baseUrl + "/la-app" + urlWithoutHost;
    }
}
