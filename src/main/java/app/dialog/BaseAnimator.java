/*
 * Base class for view animations built on the nineoldandroids AnimatorSet held in animator. A
 * caller sets duration, delay, interpolator and listener, then calls start or animate. animate
 * resets the view to a neutral state, has the subclass fill the set through animateEffect, applies
 * the settings and starts the set.
 */
package app.dialog;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewHelper;

public abstract class BaseAnimator {
	public long duration = 200;
	public long startDelay = 0;
	public AnimationListener listener;
	public Interpolator interpolator;
	public AnimatorSet animator = new AnimatorSet();

	/**
	 * Restores full opacity, unit scale and zero translation and rotation, so each effect starts
	 * from the same state whatever ran before.
	 */
	public static void resetView(View target) {
		ViewHelper.setAlpha(target, 1);
		ViewHelper.setScaleX(target, 1);
		ViewHelper.setScaleY(target, 1);
		ViewHelper.setTranslationX(target, 0f);
		ViewHelper.setTranslationY(target, 0f);
		ViewHelper.setRotation(target, 0f);
		ViewHelper.setRotationY(target, 0f);
		ViewHelper.setRotationX(target, 0f);

	}


	/**
	 * Subclasses add their property animators to the shared animator set here; animate applies
	 * duration and the other settings afterwards.
	 */
	public abstract void animateEffect(View target);

	public BaseAnimator setListener(AnimationListener listener) {
		this.listener = listener;
		return this;
	}

	public BaseAnimator setDuration(long duration){
		this.duration = duration;
		return this;
	}

	public void animate(View target) {
		resetView(target);
		animateEffect(target);

		animator.setDuration(duration);
		if (interpolator != null){
			animator.setInterpolator(interpolator);
		}
		// A zero or negative delay leaves the set's own start delay unchanged.
		if (startDelay > 0){
			animator.setStartDelay(startDelay);
		}
		if(listener != null){
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
					listener.onStart(animator);
				}



				@Override
				public void onAnimationEnd(Animator animator) {
					listener.onEnd(animator);
				}

				@Override
				public void onAnimationCancel(Animator animator) {
					listener.onCancel(animator);
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}

			});
		}
		animator.start();
	}

	public void start(View target) {
		animate(target);
	}

	public interface AnimationListener {
		void onStart(Animator animator);
		void onEnd(Animator animator);
		void onCancel(Animator animator);

	}
}
