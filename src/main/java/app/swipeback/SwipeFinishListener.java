/*
 * A swipe listener that makes its Activity translucent whenever the swipe scroll state changes,
 * and finishes the Activity when the swipe completes. Both steps do nothing once the Activity has
 * been garbage collected.
 */
package app.swipeback;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.allanor.assessment.utils.swipeback.util.SwipeBackLayout;

import java.lang.ref.WeakReference;

/**
 * 1. 实现侧滑关闭Activity
 * 2. 关闭过渡动画
 * 3. 过渡半透明状态
 * 4. 使用弱引用，避免内存泄漏
 */
public class SwipeFinishListener implements SwipeBackLayout.SwipeListener {
    public final WeakReference<Activity> activityRef;

    public SwipeFinishListener(@NonNull Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }


    @Override
    public void onScrollStateChanged(int state) {
        // get() returns null after the Activity is collected, and then the state change is
        // ignored.
        Activity activity = activityRef.get();
        if (activity != null) {
            ActivityTranslucency.convertToTranslucent(activity);
        }
    }

    @Override
    public void onSwipeStart() {

    }

    @Override
    public void onScrolled(int position, float percent) {

    }

    @Override
    public void onFinish() {
        Activity activity = activityRef.get();
        // An Activity that is already finishing is skipped, so finish is not called twice. The
        // transition override must follow finish to apply to that close.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }
}
