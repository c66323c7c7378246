package app.widget.config;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * The layout a dialog window got: size in pixels (height may be WRAP_CONTENT), corner radius in
 * pixels and its content view. Setting the view rounds its corners by the radius.
 */
public class WindowConfig {

    private int width;
    private int height;
    private int radius;
    private View view;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setView(View view) {
        this.view = view;
        if (view != null && radius > 0) {
            final int cornerRadius = radius;
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View v, Outline outline) {
                    outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), cornerRadius);
                }
            });
            view.setClipToOutline(true);
        }
    }
}
