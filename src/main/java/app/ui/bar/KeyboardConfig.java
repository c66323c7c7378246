/*
 * A plain holder with public fields that default to false or null. StatusBarHelper fills it in and
 * passes it to SoftKeyboardObserver.setConfig before observing starts.
 */
package app.ui.bar;

/**
 * How the window is laid out, as SoftKeyboardObserver needs to know it to pad the content above
 * the soft keyboard.
 */
public class KeyboardConfig {
    /** The window hides the system bars (FLAG_FULLSCREEN): only report the keyboard. */
    public boolean fullScreen;
    /** The content starts below the status bar (and, with actionBarOverlay, an action bar). */
    public boolean statusBarOverlay;
    public boolean actionBarOverlay;
    /** Status / navigation bar drawn over the content. */
    public boolean statusBarTranslucent;
    public boolean navigationBarTranslucent;
    public boolean hasNavigationBar;
    public OnKeyboardChangeListener keyboardListener;
}
