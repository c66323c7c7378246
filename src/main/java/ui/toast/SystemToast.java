/*
 * Shows messages through the platform Toast and adjusts it by reflection: gravity and offsets,
 * window animation, duration, a wrapped internal handler and rerouted notification service calls.
 * Each show call cancels ToastManager's current toast, creates a toast and wraps its handler below
 * API 26. It then applies the configuration, installs the notification proxy when needed,
 * registers itself as current and shows. The proxy is kept in a static field, so it is installed
 * once per process unless an attempt fails. Reflection failures are printed or dropped, leaving
 * the plain toast in place.
 */
package ui.toast;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import app.ui.bar.DeviceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class SystemToast extends AbstractToast {
    private Context context;
    private Toast toast;
    private View customView;

    private int xOffset, yOffset;
    private int animationStyle = android.R.style.Animation_Toast;
    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    /**
     * Captured once at construction, so later changes to ToastManager.durationFlag do not affect
     * this instance.
     */
    private int duration = ToastManager.durationFlag;
    /**
     * Shared by all instances; a non-null value means the service proxy is already installed, so
     * later toasts skip the hook.
     */
    private static Object notificationProxy;

    {
        yOffset = dpToPx(80f);
    }

    public SystemToast(Context context) {
        // The application context, so the toast ToastManager keeps as current holds no activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public SystemToast showText(String msg) {
        ToastManager.cancelCurrent();
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // All adjustments are made before show, which is the first call that uses them.
        wrapHandler(toast);
        applyToastConfig(toast);
        hookNotificationService(toast, context);
        ToastManager.currentToast = this;
        toast.show();
        return this;
    }

    @Override
    public AbstractToast showResource(int resId) {
        ToastManager.cancelCurrent();
        toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        wrapHandler(toast);
        applyToastConfig(toast);
        hookNotificationService(toast, context);
        ToastManager.currentToast = this;
        toast.show();
        return this;
    }

    @Override
    public AbstractToast cancel() {
        toast.cancel();
        return this;
    }

    private void applyToastConfig(Toast toast) {
        if (toast == null) {
            return;
        }
        if (customView != null) {
            toast.setView(customView);
        }
        // Gravity defaults to bottom centre with an 80 dp upward offset, as in PopupToast.
        toast.setGravity(gravity, xOffset, yOffset);
        try {
            // Reaches the toast's private mTN object and its mParams window layout params to set
            // the animation; on any failure the error is printed and the toast keeps its default
            // animation.
            Object mTN = getField(toast, "mTN");
            if (mTN != null) {
                Object mParams = getField(mTN, "mParams");
                if (mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    params.windowAnimations = animationStyle;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Set last, replacing the LENGTH_SHORT passed to makeText with the flag's length: 0 short,
        // any other value long.
        toast.setDuration(duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
    }

    public int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    // Wraps the toast's internal handler so exceptions during message dispatch are swallowed
    private void wrapHandler(Toast toast) {
        if (toast == null) {
            return;
        }
        // This runs only below API 26; on newer versions the handler is left as is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                Field mTNField = Toast.class.getDeclaredField("mTN");
                mTNField.setAccessible(true);
                Field mHandlerField = mTNField.getType().getDeclaredField("mHandler");
                mHandlerField.setAccessible(true);
                Object mTN = mTNField.get(toast);
                Handler handler = (Handler) mHandlerField.get(mTN);
                // The original handler is kept as the target, so messages still reach it.
                mHandlerField.set(mTN, new SafeHandler(handler));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built with Handler's no-argument constructor, so it binds to the Looper of the thread that
     * calls show.
     */
    private static class SafeHandler extends Handler {
        private Handler target;

        public SafeHandler(Handler handler) {
            target = handler;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // Delegating to the target's dispatchMessage runs its callbacks and handleMessage,
                // and any Exception thrown there is dropped here.
                target.dispatchMessage(msg);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }
    }

    private static Object getField(Object object, String name) throws IllegalAccessException, NoSuchFieldException {
        // getDeclaredField looks only at the object's own class, not its superclasses, and throws
        // NoSuchFieldException when the name is absent.
        Field field = object.getClass().getDeclaredField(name);
        if (field != null) {
            field.setAccessible(true);
            return field.get(object);
        }
        return null;
    }

    // Proxies the notification service so toast calls are made as the "android" package
    // when notifications are disabled on Android 8.x
    private static void hookNotificationService(Toast toast, @NonNull Context context) {
        // Returns early when notifications are enabled, DeviceUtils reports a special ROM, the API
        // is not 26 or 27, or the proxy is already installed.
        if (toast == null) {
            return;
        }
        boolean isNotificationEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (isNotificationEnabled || DeviceUtils.isSpecialRom()) {
            return;
        }
        if (!ToastManager.isAndroid8()) {
            return;
        }
        if (notificationProxy != null) {
            return;
        }
        try {
            Method getServiceMethod = Toast.class.getDeclaredMethod("getService");
            getServiceMethod.setAccessible(true);
            // getService is static, so invoke takes a null receiver; the returned service object
            // is what the proxy delegates to.
            final Object iNotificationManagerObj = getServiceMethod.invoke(null);
            Class<?> iNotificationManagerCls = Class.forName("android.app.INotificationManager");
            notificationProxy = Proxy.newProxyInstance(toast.getClass().getClassLoader(),
                    new Class[]{iNotificationManagerCls},
                    new InvocationHandler() {

                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
                            if ("enqueueToast".equals(method.getName())
                                    || "enqueueToastEx".equals(method.getName())
                                    || "cancelToast".equals(method.getName())) {
                                // For the toast enqueue and cancel calls the first argument is
                                // replaced with "android"; every call, changed or not, is
                                // forwarded to the original service.
                                args[0] = "android";
                            }
                            return method.invoke(iNotificationManagerObj, args);
                        }
                    });
            Field sServiceField = Toast.class.getDeclaredField("sService");
            sServiceField.setAccessible(true);
            // sService is static, so the toast passed as receiver is ignored, and the proxy serves
            // all later toasts.
            sServiceField.set(toast, notificationProxy);
        } catch (Exception e) {
            // Clearing the proxy lets a later show attempt the hook again.
            notificationProxy = null;
        }
    }
}
