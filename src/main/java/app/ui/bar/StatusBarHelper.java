/*
 * Keeps one settings object per activity in a static map, reached through with(). The chained
 * setters only store values, and apply() writes them to the window in one pass: window flags and
 * bar colours by API level, the system UI visibility flags, the content's top padding and a
 * keyboard observer. apply() can run again after settings change, because the content's first top
 * padding is kept as a base and any earlier keyboard observer is stopped first. setTitleBar and
 * setDarkFont act on the window immediately instead of waiting for apply().
 */
package app.ui.bar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.util.ScreenUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Status bar settings of one activity, collected by the chained calls and put on the window by
 * apply() / init(). The content is laid out from the top of the screen under a transparent status
 * bar; fitsSystemWindows(true) pads it back below the bar, setTitleBar pads a title bar instead.
 * An activity and its fragments share one helper.
 */
public class StatusBarHelper {
    /**
     * Keyed by activity; entries are removed only inside with(), once their activity reports
     * isDestroyed.
     */
    private static final Map<Activity, StatusBarHelper> helpers = new HashMap<>();
    /**
     * The weak keys let a padded view be garbage-collected; the map only records that a view has
     * already been padded.
     */
    private static final Map<View, Boolean> paddedTitleBars = new WeakHashMap<>();

    private final Activity activity;
    private final Window window;
    private boolean fitsSystemWindows;
    private boolean fullScreen;
    private boolean statusBarDarkFont;
    private boolean navigationBarDarkIcon;
    private boolean keyboardEnable;
    private boolean navigationBarEnable = true;
    private BarFlag barFlag = BarFlag.FLAG_SHOW_BAR;
    private String tag;
    /**
     * -1 until fitContent first finds the content view; from then on it holds the content's own
     * top padding, the base that every later apply() adds to.
     */
    private int contentPaddingTop = -1;
    private SoftKeyboardObserver keyboardObserver;
    /**
     * The window's softInputMode from before the observer changed it; it is given back to
     * stopObserving.
     */
    private int originSoftMode;

    private StatusBarHelper(Activity activity) {
        this.activity = activity;
        this.window = activity.getWindow();
    }

    public static StatusBarHelper with(Activity activity) {
        // Helpers of destroyed activities are dropped here, so none outlives its activity for long.
        for (Iterator<Activity> it = helpers.keySet().iterator(); it.hasNext(); ) {
            if (it.next().isDestroyed()) {
                it.remove();
            }
        }
        StatusBarHelper helper = helpers.get(activity);
        if (helper == null) {
            helper = new StatusBarHelper(activity);
            helpers.put(activity, helper);
        }
        return helper;
    }

    public static StatusBarHelper with(Fragment fragment) {
        return with(fragment.getActivity());
    }

    /**
     * Makes room for the status bar above a title bar that is drawn under it: the bar's top
     * padding (and a fixed height) grow by the status bar height. A view is padded only once.
     */
    public static void setTitleBar(Activity activity, View titleBar) {
        // Before API 19 the content is never laid out under the status bar, so nothing changes. A
        // view already in paddedTitleBars is skipped so the height is not added twice.
        if (titleBar == null || Build.VERSION.SDK_INT < 19 || paddedTitleBars.containsKey(titleBar)) {
            return;
        }
        int statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
        ViewGroup.LayoutParams params = titleBar.getLayoutParams();
        // Only a fixed height grows; wrap_content and match_parent are negative and rely on the
        // padding alone. For example, a 48dp bar under a 24dp status bar becomes 72dp with 24dp
        // more top padding.
        if (params != null && params.height > 0) {
            params.height += statusBarHeight;
            titleBar.setLayoutParams(params);
        }
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + statusBarHeight,
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        paddedTitleBars.put(titleBar, Boolean.TRUE);
    }

    /** Pad the content below the status bar (true) or let it run under the bar (false). */
    public StatusBarHelper fitsSystemWindows(boolean fits) {
        this.fitsSystemWindows = fits;
        return this;
    }

    /** Let the content run under the navigation bar too, which becomes transparent. */
    public StatusBarHelper fullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public StatusBarHelper statusBarDarkFont(boolean dark) {
        this.statusBarDarkFont = dark;
        return this;
    }

    public StatusBarHelper navigationBarDarkIcon(boolean dark) {
        this.navigationBarDarkIcon = dark;
        return this;
    }

    /** Keep the content above the soft keyboard (SoftKeyboardObserver). */
    public StatusBarHelper keyboardEnable(boolean enable) {
        this.keyboardEnable = enable;
        return this;
    }

    /** false leaves the navigation bar as the theme has it. */
    public StatusBarHelper navigationBarEnable(boolean enable) {
        this.navigationBarEnable = enable;
        return this;
    }

    public StatusBarHelper hideBar(BarFlag flag) {
        this.barFlag = flag;
        return this;
    }

    /** Names this set of settings. */
    public StatusBarHelper addTag(String tag) {
        this.tag = tag;
        return this;
    }

    /** Dark (true) or light status bar icons, at once, leaving the other settings as they are. */
    public StatusBarHelper setDarkFont(boolean dark) {
        this.statusBarDarkFont = dark;
        // The light-status-bar flag exists from API 23; below that only the stored value changes,
        // and apply() ignores it there too.
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
        return this;
    }

    public void init() {
        apply();
    }

    public void apply() {
        // The navigation bar is drawn over only when full screen is asked for and navigation bar
        // handling has not been switched off.
        boolean underNavigationBar = fullScreen && navigationBarEnable;
        // These two flags are always set, so the content starts at the top of the screen behind
        // the status bar; stable layout keeps the insets from jumping when bars show or hide.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 the window draws the bar backgrounds itself in a transparent colour.
            // Translucent flags from the theme or from an earlier apply() are cleared first so
            // they do not tint the bars.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            if (underNavigationBar) {
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
        } else if (Build.VERSION.SDK_INT >= 19) {
            // API 19 and 20 have no bar colours, so the translucent window flags do the same job.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (underNavigationBar) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
        if (underNavigationBar) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        // Hiding uses FLAG_FULLSCREEN plus the hide flags, and IMMERSIVE_STICKY lets an edge swipe
        // show the bars for a moment. Otherwise FLAG_FULLSCREEN is cleared, so an apply() after a
        // hidden-bar one shows the status bar again.
        if (barFlag == BarFlag.FLAG_HIDE_BAR) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Dark status bar icons need API 23 and dark navigation bar icons API 26; on older
        // versions these settings have no effect.
        if (statusBarDarkFont && Build.VERSION.SDK_INT >= 23) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (navigationBarDarkIcon && navigationBarEnable && Build.VERSION.SDK_INT >= 26) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        // Replaces the decor view's whole flag set, so any flag not rebuilt above is cleared.
        window.getDecorView().setSystemUiVisibility(flags);
        fitContent();
        observeKeyboard(underNavigationBar);
    }

    // Pads the content's top by the status bar height when it should sit below the bar.
    private void fitContent() {
        // The first child of android.R.id.content is the activity's layout. Before setContentView
        // there is none and the method returns without padding, so apply() must come after the
        // layout is set.
        ViewGroup content = window.getDecorView().findViewById(android.R.id.content);
        View child = content == null ? null : content.getChildAt(0);
        if (child == null) {
            return;
        }
        if (contentPaddingTop < 0) {
            contentPaddingTop = child.getPaddingTop();
        }
        // Padding is added only with fitsSystemWindows on, bars shown and API 19 or later. With a
        // base of 10px and a 63px status bar the top becomes 73px, and turning fitsSystemWindows
        // off later brings it back to 10px.
        boolean padTop = fitsSystemWindows && barFlag != BarFlag.FLAG_HIDE_BAR && Build.VERSION.SDK_INT >= 19;
        int top = contentPaddingTop + (padTop ? ScreenUtils.getStatusBarHeight(activity) : 0);
        child.setPadding(child.getPaddingLeft(), top, child.getPaddingRight(), child.getPaddingBottom());
    }

    // A new observer each time, so it starts from the padding just set.
    private void observeKeyboard(boolean underNavigationBar) {
        // The previous observer is stopped with the soft input mode it recorded, so the window's
        // mode is restored before a new observer reads it.
        if (keyboardObserver != null) {
            keyboardObserver.stopObserving(originSoftMode);
            keyboardObserver = null;
        }
        // With keyboard handling off, or before API 19, any old observer is stopped and no new one
        // runs.
        if (!keyboardEnable || Build.VERSION.SDK_INT < 19) {
            return;
        }
        KeyboardConfig config = new KeyboardConfig();
        config.fullScreen = barFlag == BarFlag.FLAG_HIDE_BAR;
        // apply() always makes the status bar transparent, so the observer always treats it as
        // drawn over the content.
        config.statusBarTranslucent = true;
        config.navigationBarTranslucent = underNavigationBar;
        config.hasNavigationBar = DeviceUtils.hasNavigationBar();
        originSoftMode = window.getAttributes().softInputMode;
        keyboardObserver = SoftKeyboardObserver.create(activity, window);
        keyboardObserver.setConfig(config);
        // The window's other soft-input bits are kept and only the adjust mode is replaced with
        // ADJUST_RESIZE, so stateHidden|adjustPan becomes stateHidden|adjustResize.
        keyboardObserver.startObserving((originSoftMode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
