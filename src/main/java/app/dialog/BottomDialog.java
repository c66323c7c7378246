/*
 * Places the dialog at the bottom of the window and slides its content up by its own height on
 * show and down on dismiss. An optional contentView passed in is scaled from 1 to 0.9 while
 * showing and from 0.9 back to 1 while hiding. Showing starts when the window is attached, and
 * dismiss is routed through the animated path.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 底部弹出的dialog
 */
public abstract class BottomDialog<T extends BottomDialog<T>> extends BaseBottomDialog<T> {

    public BottomDialog(Context context) {
        this(context, null);
    }

    public BottomDialog(Context context , View contentView) {
        super(context);
        this.contentView = contentView;

        // Moves from one full own height below (y = 1f relative to self) to its resting place; the
        // hide animation is the reverse.
        showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0);

        hideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f);

    }

    /**
     * The actual close happens in realDismiss after the hide animation, not here.
     */
    @Override
    public void dismiss() {
        animateDismiss();
    }

    public BaseAnimator shrinkAnimator;
    public BaseAnimator growAnimator;

    /**
     * Created on first use and reused, so repeated shows share one animator.
     */
    @Override
    public BaseAnimator getShowAnimator() {
        if (shrinkAnimator == null) {
            shrinkAnimator = new ShrinkAnimator();
        }
        return shrinkAnimator;
    }

    @Override
    public BaseAnimator getHideAnimator() {
        if (growAnimator == null) {
            growAnimator = new GrowAnimator();
        }
        return growAnimator;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        animateShow();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both the root layout and the window get bottom gravity, and the padding fields, zero
        // unless set, are applied on each start.
        rootLayout.setGravity(Gravity.BOTTOM);
        getWindow().setGravity(Gravity.BOTTOM);

        rootLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

    }

    public class GrowAnimator extends BaseAnimator {

        @Override
        public void animateEffect(View view) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.9f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.9f, 1f);
            animator.playTogether(scaleX, scaleY);
        }
    }

    public class ShrinkAnimator extends BaseAnimator {

        @Override
        public void animateEffect(View view) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.9f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.9f);
            animator.playTogether(scaleX, scaleY);
        }
    }


}
