/*
 * Puts an inflated SwipeBackLayout on an Activity. createSwipeLayout must run before
 * attachSwipeLayout, because the second method uses the layout the first stores.
 */
package app.swipeback;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;

import com.allanor.assessment.R;
import com.allanor.assessment.utils.swipeback.util.SwipeBackLayout;

public class SwipeBackHelper {

    public Activity activity;
    public SwipeBackLayout swipeBackLayout;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void createSwipeLayout() {
        // Color 0 is fully transparent, so neither the window nor the decor view paints a
        // background of its own.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        activity.getWindow().getDecorView().setBackgroundDrawable(null);

        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(activity).inflate(R.layout.swipeback_layout, null);
    }

    public void attachSwipeLayout() {
        swipeBackLayout.attachToActivity(activity);
    }
}
