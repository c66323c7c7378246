/*
 * Watches global layout changes of an activity window to detect the soft keyboard, and reports its
 * height through the listener held in KeyboardConfig. The constructor captures the content view,
 * its original padding and the bar heights from ScreenInsets. startObserving sets the soft input
 * mode and registers the layout listener, and stopObserving sets the given mode back and
 * unregisters it. On each layout the listener compares the view height with the bottom of the
 * visible display frame; outside full-screen mode it also grows the bottom padding so content sits
 * above the keyboard. setConfig must be called before the first layout callback, because the
 * listener reads config without a null check.
 */
package app.ui.bar;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;

public class SoftKeyboardObserver {
    private Window window;
    private View decorView;
    private Activity activity;
    private View contentView, paddingView;

    private int basePaddingLeft, basePaddingTop, basePaddingRight, basePaddingBottom;
    private int statusBarHeight, navigationBarHeight, actionBarHeight, lastInset;
    private boolean enabled;
    private KeyboardConfig config;

    public SoftKeyboardObserver(Activity activity, Window window) {
        this.activity = activity;
        this.window = window;
        this.decorView = window.getDecorView();
        FrameLayout content = (FrameLayout) decorView.findViewById(Window.ID_ANDROID_CONTENT);
        contentView = content.getChildAt(0);
        // Padding goes to the first child of the content frame, or to the frame itself when it has
        // no child yet.
        paddingView = contentView == null ? content : contentView;
        basePaddingLeft = paddingView.getPaddingLeft();
        basePaddingTop = paddingView.getPaddingTop();
        basePaddingRight = paddingView.getPaddingRight();
        basePaddingBottom = paddingView.getPaddingBottom();
        ScreenInsets screenInsets = new ScreenInsets(activity);
        statusBarHeight = screenInsets.getStatusBarHeight();
        navigationBarHeight = screenInsets.getNavigationBarHeight();
        actionBarHeight = screenInsets.getActionBarHeight();
        enabled = screenInsets.isKeyboardEnabled();
    }

    public static SoftKeyboardObserver create(Activity activity, Window window) {
        return new SoftKeyboardObserver(activity, window);
    }

    public void stopObserving(int originSoftMode) {
        // Both calls do nothing below API 19, so observation never starts there.
        if (Build.VERSION.SDK_INT >= 19) {
            window.setSoftInputMode(originSoftMode);
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public void startObserving(int inputMode) {
        if (Build.VERSION.SDK_INT >= 19) {
            window.setSoftInputMode(inputMode);
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    public void setConfig(KeyboardConfig config) {
        this.config = config;
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // enabled is read from ScreenInsets once, in the constructor, and is not checked
            // again.
            if (!enabled) {
                return;
            }
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            if (config.fullScreen) {
                // Full screen only reports and leaves padding and lastInset untouched; e.g. height
                // 1920, frame bottom 1100 and a 120 bar give bottom 700, reported as showing.
                int bottom = paddingView.getHeight() - rect.bottom - navigationBarHeight;
                if (config.keyboardListener != null) {
                    config.keyboardListener.onKeyboardVisibilityChanged(bottom > navigationBarHeight, bottom);
                }
            } else if (contentView != null) {
                // The applied bottom padding and the reported keyboard inset are tracked separately
                int padding;
                // The overlay branches add the bar heights the view extends under; e.g. height
                // 1800, a 60 status bar overlay and frame bottom 1740 give padding 120.
                if (config.actionBarOverlay) {
                    padding = paddingView.getHeight() + statusBarHeight + actionBarHeight - rect.bottom;
                } else if (config.statusBarOverlay) {
                    padding = paddingView.getHeight() + statusBarHeight - rect.bottom;
                } else {
                    padding = paddingView.getHeight() - rect.bottom;
                }
                int inset = config.hasNavigationBar ? padding - navigationBarHeight : padding;
                // When the covered area is exactly the navigation bar, padding drops to zero; e.g.
                // padding 120 with a 120 bar gives inset 0 and padding 0, while padding 860 keeps
                // 860 and reports inset 740.
                if (config.hasNavigationBar && padding == navigationBarHeight) {
                    padding -= navigationBarHeight;
                }
                // Padding is reapplied only when the inset changes; lastInset starts at 0, so a
                // first layout with no keyboard changes nothing.
                if (inset != lastInset) {
                    paddingView.setPadding(basePaddingLeft, basePaddingTop, basePaddingRight, basePaddingBottom + padding);
                    lastInset = inset;
                    if (config.keyboardListener != null) {
                        config.keyboardListener.onKeyboardVisibilityChanged(inset > navigationBarHeight, inset);
                    }
                }
            } else {
                // With no content child the base padding is ignored: left and right become 0, and
                // the top is rebuilt from the overlay bar heights.
                int inset = paddingView.getHeight() - rect.bottom;
                int padding = inset;
                if (config.statusBarTranslucent && config.navigationBarTranslucent) {
                    // The navigation bar height is subtracted from the inset unless the API is not
                    // 19 and neither DeviceUtils nor config reports a navigation bar.
                    int coefficient = (Build.VERSION.SDK_INT != 19 && !DeviceUtils.hasNavigationBar() && !config.hasNavigationBar) ? 0 : navigationBarHeight;
                    if (config.hasNavigationBar && inset == navigationBarHeight) {
                        padding -= navigationBarHeight;
                    }
                    inset -= coefficient;
                }
                if (inset != lastInset) {
                    if (config.actionBarOverlay) {
                        paddingView.setPadding(0, statusBarHeight + actionBarHeight, 0, padding);
                    } else if (config.statusBarOverlay) {
                        paddingView.setPadding(0, statusBarHeight, 0, padding);
                    } else {
                        paddingView.setPadding(0, 0, 0, padding);
                    }
                    lastInset = inset;
                    if (config.keyboardListener != null) {
                        config.keyboardListener.onKeyboardVisibilityChanged(inset > navigationBarHeight, inset);
                    }
                }
            }
        }
    };
}
