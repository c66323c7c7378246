/*
 * Reads system bar heights, the action bar height and the keyboard setup from the activity's
 * resources, theme and configuration.
 */
package app.ui.bar;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;

import app.util.ScreenUtils;

/**
 * Sizes of the system bars for an activity, in pixels.
 */
public class ScreenInsets {
    private final Activity activity;

    public ScreenInsets(Activity activity) {
        this.activity = activity;
    }

    public int getStatusBarHeight() {
        return ScreenUtils.getStatusBarHeight(activity);
    }

    /** 0 when the device has no on-screen navigation bar. */
    public int getNavigationBarHeight() {
        if (!DeviceUtils.hasNavigationBar()) {
            return 0;
        }
        Resources res = activity.getResources();
        boolean portrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The framework keeps separate dimensions for portrait and landscape, so the current
        // orientation picks one; a missing resource gives 0.
        int id = res.getIdentifier(portrait ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The theme's action bar size (actionBarSize), 0 when the theme names none. */
    public int getActionBarHeight() {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            // The attribute holds a complex dimension, which is turned into pixels with the
            // current display metrics.
            return TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /** Whether typing goes through the soft keyboard (no hardware keyboard in use). */
    public boolean isKeyboardEnabled() {
        Configuration config = activity.getResources().getConfiguration();
        // True when the device has no keys at all or its hardware keyboard is hidden, such as a
        // slide-out keyboard that is closed.
        return config.keyboard == Configuration.KEYBOARD_NOKEYS
                || config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES;
    }
}
