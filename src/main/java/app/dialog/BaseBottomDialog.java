/*
 * Adds animated show and dismiss to BaseDialog2. A view Animation runs on contentLayout and a
 * BaseAnimator on the separate contentView, both for animationDuration milliseconds (300 by
 * default). The showing and hiding flags are set by the animation listeners and cause touches and
 * back presses to be ignored while either animation runs. Subclasses supply the two BaseAnimators.
 */
package app.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

public abstract class BaseBottomDialog<T extends BaseBottomDialog<T>> extends BaseDialog2<T> {

    /**
     * 入场动画
     */
    public Animation showAnimation;

    /**
     * 出场动画
     */
    public Animation hideAnimation;

    /**
     * 动画执行时间
     */
    public long animationDuration = 300;

    //是否正在显示,显示动画完成后改为false
    public boolean showing;

    //是否正在隐藏,隐藏动画完成后改为false
    public boolean hiding;

    public BaseAnimator showAnimator;
    public BaseAnimator hideAnimator;

    public View contentView;

    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;

    public BaseBottomDialog(Context context) {
        super(context);

    }

    /**
     * Returning true consumes the event, so nothing inside the dialog reacts mid-animation.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        //正在显示或隐藏过程中,事件全部拦截
        if (hiding || showing) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 结束dialog
     */
    public void animateDismiss() {

        // The dialog closes through realDismiss only once the hide animation ends; without a hide
        // animation it closes at once.
        if (hideAnimation != null) {
            hideAnimation.setDuration(animationDuration);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    hiding = true;
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    hiding = false;
                    realDismiss();
                }
            });
            contentLayout.startAnimation(hideAnimation);
        } else {
            realDismiss();
        }

        if (contentView != null) {
            // When the subclass returns null, a hideAnimator assigned earlier is used instead.
            if (getHideAnimator() != null) {
                hideAnimator = getHideAnimator();
            }
            hideAnimator.setDuration(animationDuration).start(contentView);
        }
    }

    /**
     * 返回一个自定义的dialog显示动画
     */
    public abstract BaseAnimator getShowAnimator();

    /**
     * 返回一个自定义的dialog隐藏动画
     */
    public abstract BaseAnimator getHideAnimator();

    /**
     * 开始dialog动画
     */
    public void animateShow() {
        // Showing needs no completion step, so a missing showAnimation only skips the flag
        // handling.
        if (showAnimation != null) {
            showAnimation.setDuration(animationDuration);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    showing = true;
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    showing = false;
                }
            });
            contentLayout.startAnimation(showAnimation);
        }

        if (contentView != null) {
            if (getShowAnimator() != null) {
                showAnimator = getShowAnimator();
            }
            showAnimator.setDuration(animationDuration).start(contentView);
        }
    }

    @Override
    public void onBackPressed() {
        if (hiding || showing) {
            return;
        }
        super.onBackPressed();
    }
}
