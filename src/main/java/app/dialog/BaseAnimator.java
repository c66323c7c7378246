package app.dialog;

import android.view.View;
import android.view.animation.Interpolator;

import b.e.a.c_2;
import b.e.c.a_2;

/**
 * Subclasses describe the effect in animateEffect. The defaults are a 200 ms duration, no start
 * delay and no interpolator.
 */
public abstract class BaseAnimator {
	public long duration = 200;
	public long startDelay = 0;
	public AnimationListener listener;
	public Interpolator interpolator;
	public c_2 animator = new c_2();

	public static void resetView(View target) {
		a_2.a(target, 1);
		a_2.e(target, 1);
		a_2.f(target, 1);
		a_2.g(target, 0f);
		a_2.h(target, 0f);
		a_2.b(target, 0f);
		a_2.d(target, 0f);
		a_2.c(target, 0f);

	}


	public abstract void animateEffect(View target);

	public BaseAnimator setListener(AnimationListener listener) {
		this.listener = listener;
		return this;
	}

	public BaseAnimator setDuration(long duration){
		this.duration = duration;
		return this;
	}

	/**
	 * resetView runs before animateEffect on every call, so each run starts from the same values
	 * set there. Timing and the listener are applied only after the effect, then the animation
	 * starts.
	 */
	public void animate(View target) {
		resetView(target);
		animateEffect(target);

		animator.g(duration);
		if (interpolator != null){
			animator.h(interpolator);
		}
		// A zero or negative delay is not applied.
		if (startDelay > 0){
			animator.s(startDelay);
		}
		// The listener is read when animate runs. Setting a new one later affects only the next
		// run.
		if(listener != null){
			animator.c(new b.e.a.a_2.a_3() {
				@Override
				public void a(b.e.a.a_2 animator) {
					listener.onStart(animator);
				}



				@Override
				public void b(b.e.a.a_2 animator) {
					listener.onEnd(animator);
				}

				@Override
				public void c(b.e.a.a_2 animator) {
					listener.onCancel(animator);
				}

			});
		}
		animator.i();
	}

	public void start(View target) {
		animate(target);
	}

	public interface AnimationListener {
		void onStart(b.e.a.a_2 animator);
		void onEnd(b.e.a.a_2 animator);
		void onCancel(b.e.a.a_2 animator);

	}
}
