/*
 * Static helpers for the Android app: ids, WebView cookie and cache clearing, file locations for
 * cache files and captured photos, dp and color conversion, install and storage checks, clipboard
 * reading and one shared Toast. The helpers stand alone, except that createImageFile relies on
 * isSdCardMounted and the file helpers use the directories in AppPaths.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;

import app.thread.ThreadUtils;
import app.net.AppPaths;

import com.allanor.assessment.app.AppContext;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * @description 通用工具类
 */
@SuppressLint("SimpleDateFormat")
public class CommonUtils {

    /**
     * 生成新的UUID
     */
    public static String randomUuid() {
        // Removing the four dashes leaves 32 hex characters.
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 清除web视图缓存
     */
    @SuppressWarnings("deprecation")
    public static void clearWebCache(final Context context) {
        // Every exception, here and in the posted task, is ignored, so a failed clear gives no
        // signal.
        try {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieSyncManager.sync();
            ThreadUtils.runOnUiThread(() -> {
                try {
                    // A throwaway WebView is enough because clearCache(true) empties the app-wide
                    // WebView cache, disk files included. WebView has to be created on the UI
                    // thread, which is why this runs in a posted task.
                    WebView webView = new WebView(context);
                    webView.clearCache(true);
                    webView.loadUrl("about:blank");
                    webView.reload();
                } catch (Exception e) {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 获取缓存文件
     */
    public static File getCacheFile(String fileName) {
        File rootDir = AppPaths.appDir;
        // Creates the directory but not the file, so the returned File may not exist yet.
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        return new File(rootDir, fileName);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 gives 27.5
        // + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getColor(Context context, @ColorRes int colorId) {
        // Resource id 0 is treated as no color and returns 0, which is fully transparent.
        return colorId == 0 ? 0 : ContextCompat.getColor(context, colorId);
    }

    /**
     * @description 判断Sdcard是否存在
     * @return 存在是true 否则反之
     */
    public static boolean isSdCardMounted() {
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    /**
     * @description 判断目标应用是否安装
     * @param context 上下文
     * @param packagename 包名
     * @return 是否安装
     */
    public static boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            // Only a not-found package maps to false. Other exceptions from the package manager
            // are not caught here.
            packageInfo = null;
        }
        return packageInfo != null;
    }

    /**
     * 创建一个图片文件
     */
    public static File createImageFile(Context context) {
        // 获取当前时间，并格式化时间
        // The name has one-second resolution, so two calls in the same second return the same
        // File. The file itself is never created here.
        String date = DateFormat.format("yyyyMMddHHmmss",
                Calendar.getInstance(Locale.CHINA))
                + ".jpg";
        File dir = null;
        if (isSdCardMounted()) {
            dir = AppPaths.photoDir;
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return new File(dir, date);
        }
        // 外部存储不可用获取内部存储
        dir = context != null ? new File(context.getFilesDir(), date) : null;
        return dir;
    }

    /** 读取系统剪切板的内容 */
    public static String getClipboardText(Context context) {
        try {
            ClipboardManager cmb = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // An empty clipboard, a non-text item or a missing service throws inside the try and
            // yields an empty string.
            return cmb.getPrimaryClip().getItemAt(0).getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // 空实现
    public static void ignore(String name, String msg) {
    }

    /**
     * One Toast shared by all callers. Reusing it replaces the visible text instead of stacking
     * new toasts.
     */
    public static Toast toast;

    public static void showToast(Context context, String msg) {
        if (toast == null) {
            // The context argument is not used. The Toast is always built on the application
            // context from AppContext.
            toast = Toast.makeText(AppContext.getInstance(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            // The reference is kept after cancel, so the next showToast reuses and shows the same
            // Toast.
            toast.cancel();
        }
    }

}
