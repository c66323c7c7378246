/*
 * Base for property animations on one View. startAnimation resets the target's alpha, scale,
 * translation and rotation, lets the subclass fill the shared AnimatorSet in prepare, then applies
 * duration, interpolator, delay and the optional callback before starting the set. The public
 * fields and the listener are read at each start, so they must be set beforehand to take effect.
 */
package app.ui.item;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewHelper;

/**
 * 抽取动画父类
 */

public abstract class BaseAnimator {

    /**
     * 动画持续时间
     */
    public long duration = 300;

    //动画管理器
    public AnimatorSet animator;

    /**
     * 动画延迟时间
     */
    public long startDelay;
    /**
     * 插值器，控制动画的变化速率
     */
    public Interpolator interpolator;
    /**
     * 动画回调
     */
    public AnimationCallback listener;

    /**
     * 启动动画
     *
     * @param target 目标View
     */
    public void start(View target) {
        startAnimation(target);
    }

    /**
     * 动画回调接口
     */
    public interface AnimationCallback {
        void onStart(Animator animation);

        void onEnd(Animator animation);

        void onCancel(Animator animation);
    }


    /**
     * 准备动画效果
     *
     * @param target 目标View
     */
    public abstract void prepare(View target);




    /**
     * Returns this so setters can be chained. The listener is only wired to the AnimatorSet at the
     * next startAnimation.
     */
    public BaseAnimator setListener(AnimationCallback listener) {
        this.listener = listener;
        return this;
    }


    /**
     * One AnimatorSet is created here and used by every start of this animator.
     */
    public BaseAnimator() {
        animator = new AnimatorSet();
    }


    public void startAnimation(View target) {
        // Resetting first clears transforms a previous run left on the view, such as alpha 0 and
        // scale 0 after a zoom-out, for any property that prepare does not animate.
        resetView(target);
        prepare(target);
        // The set-level duration overrides the duration of each child animator added in prepare,
        // so the default 300 ms applies to all of them.
        animator.setDuration(duration);
        if (interpolator != null) { //如果设置了插值器
            animator.setInterpolator(interpolator);
        }
        // A delay of zero or less leaves the set's current start delay unchanged.
        if (startDelay > 0) {
            animator.setStartDelay(startDelay);
        }
        //设置监听事件
        if (listener != null) {
            // The adapter forwards start, end and cancel to the callback, and drops repeat events.
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onEnd(animation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    listener.onCancel(animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        animator.start();
    }

    /**
     * 重置View中属性，保证启动动画前使用
     *
     * @param target 需要重置的View
     */
    public static void resetView(View target) {
        ViewHelper.setAlpha(target, 1.0F);
        ViewHelper.setScaleX(target, 1.0F);
        ViewHelper.setScaleY(target, 1.0F);
        ViewHelper.setTranslationX(target, 0.0F);
        ViewHelper.setTranslationY(target, 0.0F);
        ViewHelper.setRotation(target, 0.0F);
        ViewHelper.setRotationY(target, 0.0F);
        ViewHelper.setRotationX(target, 0.0F);
    }

}
