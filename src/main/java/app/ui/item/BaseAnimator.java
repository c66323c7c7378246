package app.ui.item;

import android.view.View;
import android.view.animation.Interpolator;

import b.e.a.c_2;

/**
 * 抽取动画父类
 */

public abstract class BaseAnimator {

    /**
     * 动画持续时间
     */
    public long duration = 300;

    //动画管理器
    public c_2 animator;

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
        void onStart(b.e.a.a_2 animation);

        void onEnd(b.e.a.a_2 animation);

        void onCancel(b.e.a.a_2 animation);
    }


    /**
     * 准备动画效果
     *
     * @param target 目标View
     */
    public abstract void prepare(View target);




    public BaseAnimator setListener(AnimationCallback listener) {
        this.listener = listener;
        return this;
    }


    /**
     * One c_2 is created here and used by every start of this animator.
     */
    public BaseAnimator() {
        animator = new c_2();
    }


    /**
     * resetView runs before prepare on every start, so subclasses build on the values it sets
     * instead of what an earlier run left.
     */
    public void startAnimation(View target) {
        resetView(target);
        prepare(target);
        animator.g(duration);
        if (interpolator != null) { //如果设置了插值器
            animator.h(interpolator);
        }
        // A zero or negative delay is skipped.
        if (startDelay > 0) {
            animator.s(startDelay);
        }
        //设置监听事件
        if (listener != null) {
            animator.c(new b.e.a.a_2.a_3() {
                @Override
                public void a(b.e.a.a_2 animation) {
                    listener.onStart(animation);
                }

                @Override
                public void b(b.e.a.a_2 animation) {
                    listener.onEnd(animation);
                }

                @Override
                public void c(b.e.a.a_2 animation) {
                    listener.onCancel(animation);
                }
            });
        }
        animator.i();
    }

    /**
     * 重置View中属性，保证启动动画前使用
     *
     * @param target 需要重置的View
     */
    public static void resetView(View target) {
        b.e.c.a_2.a(target, 1.0F);
        b.e.c.a_2.e(target, 1.0F);
        b.e.c.a_2.f(target, 1.0F);
        b.e.c.a_2.g(target, 0.0F);
        b.e.c.a_2.h(target, 0.0F);
        b.e.c.a_2.b(target, 0.0F);
        b.e.c.a_2.d(target, 0.0F);
        b.e.c.a_2.c(target, 0.0F);
    }

}
