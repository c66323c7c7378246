/*
 * Toast contract: show text, show a resource id, or cancel.
 */
package ui.toast;

public abstract class AbstractToast {

    public abstract AbstractToast showText(String msg);

    public abstract AbstractToast showResource(int resId);

    public abstract AbstractToast cancel();
}
