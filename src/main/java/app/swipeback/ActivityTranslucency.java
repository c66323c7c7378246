/*
 * Makes an Activity translucent at run time by calling Activity's non-public convertToTranslucent
 * method through reflection. API 21 and above use the two-argument form with the current
 * ActivityOptions; older versions use the one-argument form. Any reflection failure is swallowed,
 * and the window is left as it was.
 */
package app.swipeback;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * 通过反射将Activity转换为半透明
 */
public class ActivityTranslucency {
    public static void convertToTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            convertToTranslucentApi21(activity);
        } else {
            convertToTranslucentLegacy(activity);
        }
    }

    public static void convertToTranslucentApi21(Activity activity) {
        try {
            // The current options are read first so they can be passed back into the conversion
            // call.
            Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
            getActivityOptions.setAccessible(true);
            Object options = getActivityOptions.invoke(activity);

            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            // The last nested class whose simple name contains the text is kept. If none matches,
            // the parameter type is null, so the method lookup below fails and the catch absorbs
            // it.
            for (Class<?> clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }
            Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent",
                    translucentConversionListenerClazz, ActivityOptions.class);
            convertToTranslucent.setAccessible(true);
            convertToTranslucent.invoke(activity, null, options);
        } catch (Throwable ignored) {
            // ignore
        }
    }

    public static void convertToTranslucentLegacy(Activity activity) {
        try {
            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            for (Class<?> clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }
            Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent",
                    translucentConversionListenerClazz);
            convertToTranslucent.setAccessible(true);
            // The null is wrapped in an array because invoke(activity, null) would pass a null
            // argument array, which means no arguments, and the one-parameter call would fail.
            convertToTranslucent.invoke(activity, new Object[]{null});
        } catch (Throwable ignored) {
            // ignore
        }
    }
}
