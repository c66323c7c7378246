/*
 * Holds process-wide toast state and picks the toast type; a null context yields null. A
 * PopupToast is returned only when notifications are disabled, the API is not 26 or 27, the ROM is
 * not special and the context is an Activity; otherwise a SystemToast is returned. currentToast is
 * the single toast that cancelCurrent closes.
 */
package ui.toast;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import app.ui.bar.DeviceUtils;

public class ToastManager {
    /**
     * 0 selects short duration; any other value selects long.
     */
    public static int durationFlag;
    public static boolean activityFlag;
    public static AbstractToast currentToast;

    public static AbstractToast create(Context context) {
        if (context == null) {
            return null;
        }
        boolean isEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (!isEnabled && !isAndroid8() && !DeviceUtils.isSpecialRom()) {
            if (context instanceof Activity) {
                activityFlag = true;
                return new PopupToast(context);
            }
            return new SystemToast(context);
        }
        return new SystemToast(context);
    }

    public static void cancelCurrent() {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }

    public static boolean isAndroid8() {
        return Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27;
    }
}
