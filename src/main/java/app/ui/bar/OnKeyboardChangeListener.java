/*
 * Callback receiving whether the soft keyboard shows, and its inset.
 */
package app.ui.bar;

public interface OnKeyboardChangeListener {

    void onKeyboardVisibilityChanged(boolean showing, int inset);
}
