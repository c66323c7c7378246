/*
 * Checks the device by reading the framework's own resources and the build's manufacturer string.
 */
package app.ui.bar;

import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class DeviceUtils {

    /**
     * Whether the system draws an on-screen navigation bar (the framework's config_showNavigationBar).
     */
    public static boolean hasNavigationBar() {
        Resources res = Resources.getSystem();
        // The resource is looked up by name because its id is not public; when it is missing the
        // id is 0 and the result is false.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    /**
     * Vendor ROMs (Xiaomi, Huawei/Honor, Meizu) whose own toast shows whatever the app's
     * notification switch says, so no work-around is needed there.
     */
    public static boolean isSpecialRom() {
        // A null manufacturer becomes empty and matches nothing; lower-casing with Locale.US keeps
        // the match the same whatever the device locale.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        return maker.contains("xiaomi") || maker.contains("huawei") || maker.contains("honor")
                || maker.contains("meizu");
    }
}
