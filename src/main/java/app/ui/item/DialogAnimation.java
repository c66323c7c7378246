/*
 * Lets a BaseAnimator effect report when it has finished. play clears the listeners of the reused
 * animator, attaches one that runs the caller's action on end, and starts the effect on the given
 * view. MessageDialog uses this to close only after its dismiss animation.
 */
package app.ui.item;

import android.view.View;

import com.nineoldandroids.animation.Animator;

/**
 * An animation that shows or dismisses a dialog's panel (MessageDialog's showAnim/dismissAnim).
 * Subclasses describe the effect in prepare, as for any BaseAnimator.
 */
public abstract class DialogAnimation extends BaseAnimator {

    /**
     * Runs the animation on target, then onEnd once it ends (a cancelled animation ends too).
     */
    public void play(View target, Runnable onEnd) {
        // The AnimatorSet is reused, so listeners of an earlier run are dropped first.
        animator.removeAllListeners();
        setListener(new AnimationCallback() {
            @Override
            public void onStart(Animator animation) {
            }

            @Override
            public void onEnd(Animator animation) {
                // The caller's action runs only from this callback; onStart and onCancel do
                // nothing.
                onEnd.run();
            }

            @Override
            public void onCancel(Animator animation) {
            }
        });
        start(target);
    }
}
