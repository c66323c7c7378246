package app.widget.callback;

import app.widget.config.WindowConfig;

/**
 * Set on a BaseDialog to receive its window's layout: the dialog fills in the config returned
 * here (size, corner radius, content view) each time it starts.
 */
public interface LayoutCallback {
    WindowConfig getConfig();
}
