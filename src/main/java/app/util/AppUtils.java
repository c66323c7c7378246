/*
 * Static helpers for the app: copying to the clipboard with a toast, log and photo files on
 * storage, URL query parsing, color and version lookup, a one-second click throttle, a network
 * check and fullscreen window toggles. The methods work on their own, except that writeErrorLog
 * builds on getLogDirPath. isClickAllowed keeps its state in the static lastClickTime, which all
 * callers share.
 */
package app.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import app.net.AppPaths;
import ui.toast.ToastManager;

import com.allanor.assessment.R;
import com.allanor.assessment.app.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//自定义工具类
public class AppUtils {


    public static void copyToClipboard(String content, Context context) {
        // A null content is copied as an empty string.
        if (content == null) {
            content = "";
        }
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        cmb.setPrimaryClip(ClipData.newPlainText("Label", content));

        ToastManager.create(context).showResource(R.string.copy_success);

    }


    /**
     * 获取日志地址目录
     */

    public static String getLogDirPath() {
        // Resolves a logs folder on external storage through StorageUtils; this method does not
        // create it, and writeErrorLog does that.
        File dir = StorageUtils.getExternalFile(AppContext.appContext, "/assessment/logs");
        return dir.getPath();
    }



    public static String getQueryParam(String url, String key){
        if (ValidationUtils.isEmpty(url) || ValidationUtils.isEmpty(key)) return null;

        // The appended & lets the pattern's required trailing & match the last parameter too.
        // Example: for "a?id=42" and key "id", the text becomes "a?id=42&" and the match is
        // "?id=42&". Splitting on "=" gives "42&", which becomes "42".
        url += "&";
        // Only letters and digits count as a value, so a value with other characters such as "-"
        // or "%" does not match and null is returned. The key goes into the regex unescaped.
        String patternStr = "(\\?|&){1}#{0,1}" + key + "=[a-zA-Z0-9]*(&{1})";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            System.out.println(matcher.group(0));
            return matcher.group(0).split("=")[1].replace("&", "");
        }else{
            return null;
        }
    }

    public static int getColorCompat(Context context, @ColorRes int colorId) {
        // A colorId of 0 yields 0, which as an ARGB int is fully transparent.
        int color = 0;
        if (colorId != 0) {
            color = ContextCompat.getColor(context, colorId);
        }
        return color;
    }

    /**
     * 获取版本名称
     * @param context
     * @return 当前应用的版本名称
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        PackageManager manager = context.getPackageManager();
        try {
            // Flag 0 asks only for basic package info; if the lookup fails, the stack trace is
            // printed and null is returned.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }



    /**
     * 判断是否可以点击。
     *
     * @return 是否可以点击
     */
    public static long lastClickTime;
    /**
     * Allows a click only if at least 1000 ms have passed since the previous call. The time is
     * stored on every call, even a refused one. Example: calls at 0, 600 and 1400 ms give true,
     * false, false, because 1400 is measured from 600.
     */
    public static boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        boolean allowed = (currentTime - lastClickTime) >= 1000;
        lastClickTime = currentTime;

        return allowed;
    }

    public static void logInfo(String tag, String msg) {
    }

    /**
     * 使用log存取错误文件
     */
    public static String writeErrorLog(String log) {
        // Appends to log-error.log in the logs folder, creating the folder first. It returns only
        // the file name with its leading slash, not the full path.
        String logName = "/log-error.log";
        String dirPath = getLogDirPath();
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(dirPath + logName, true);
                out.write(log.getBytes());
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }  finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        return logName;
    }

    public static File getPhotoFile(String fileName) {
        // Creates the photo folder and an empty file when they are absent; a file that already
        // exists is returned untouched.
        File photoDir = AppPaths.photoDir;
        if(!photoDir.exists()){
            photoDir.mkdirs();

        }
        File outputImage = new File(photoDir, fileName);
        if (!outputImage.exists()) {
            try {
                outputImage.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return outputImage;
    }
    /*
     * 判断是否有网络
     */
    public static boolean isNetworkAvailable(Context context)
    {
        if (context != null)
        {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returns false for a null context or when there is no active network; otherwise it
            // returns the active network's isAvailable.
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();

            if (networkinfo != null)
            {
                return networkinfo.isAvailable();
            }
        }

        return false;
    }

    public static void exitFullScreen(Activity ac) {
        WindowManager.LayoutParams attr = ac.getWindow().getAttributes();
        // Clears FLAG_FULLSCREEN through the layout params, then also clears
        // FLAG_LAYOUT_NO_LIMITS.
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ac.getWindow().setAttributes(attr);
        ac.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public static void enterFullScreen(Activity ac) {
        // The mask sets only FLAG_FULLSCREEN; FLAG_LAYOUT_NO_LIMITS, which exitFullScreen clears,
        // is not set here.
        ac.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
