/*
 * Full-screen dialog frame whose subclass supplies the content view. onCreate wraps the view from
 * createView in a centered contentLayout, inside a root layout sized to the screen minus the
 * status bar. onAttachedToWindow then calls setupViews, sizes the content from widthRatio and
 * heightRatio, and plays inAnim. dismiss plays outAnim on the content before really dismissing.
 * While either animation runs, the inAnimating and outAnimating flags make touches and the back
 * key do nothing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.util.ScreenUtils;

import com.nineoldandroids.animation.Animator;

public abstract class BaseDialog2<T extends BaseDialog2<T>> extends Dialog {
	public Context context;
	public LinearLayout contentLayout;
	public LinearLayout rootLayout;
	public String tag;
	public BaseAnimator inAnim;
	public BaseAnimator outAnim;
	public DisplayMetrics displayMetrics;
	public boolean canceledOnTouchOutside = true;
	public float contentHeight;

	/**
	 * Set by the animation listeners; while either is true, touch and back input is ignored.
	 */
	public boolean inAnimating;
	public boolean outAnimating;
	public float widthRatio = 1.0f;
	public float heightRatio;

	public BaseDialog2(Context context) {
		super(context);
		initWindow();
		this.context = context;
		tag = this.getClass().getSimpleName();
		Log.d(tag, "constructor");
	}

	public abstract View createView();

	public abstract void setupViews();

	/**
	 * Returns this cast to the subclass type so calls can be chained; passing null makes dismiss
	 * close at once.
	 */
	public T setOutAnimation(BaseAnimator animation) {
		this.outAnim = animation;
		return (T) this;
	}

	public void realDismiss() {
		super.dismiss();
	}

	@Override
	public void dismiss() {
		Log.d(tag, "dismiss");
		// With an out animation the window stays until the animation ends; a cancelled animation
		// clears the flag but leaves the dialog showing.
		if (outAnim != null) {
			outAnim.setListener(new BaseAnimator.AnimationListener() {
				@Override
				public void onStart(Animator animator) {
					outAnimating = true;
				}

				@Override
				public void onEnd(Animator animator) {
					outAnimating = false;
					realDismiss();
				}

				@Override
				public void onCancel(Animator animator) {
					outAnimating = false;
				}

			}).start(contentLayout);
		} else {
			realDismiss();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d(tag, "onAttachedToWindow");
		setupViews();
		int width;
		// A ratio of 0 means wrap content; otherwise the width is a fraction of the screen, e.g.
		// 1080 px at 0.7 gives 756 px.
		if (widthRatio == 0) {
			width = LinearLayout.LayoutParams.WRAP_CONTENT;
		} else {
			width = (int) (displayMetrics.widthPixels * widthRatio);
		}
		int height;
		// A height ratio of 0 wraps, exactly 1 fills the root, and other values take a fraction of
		// contentHeight, e.g. 1800 px at 0.5 gives 900 px.
		if (heightRatio == 0) {
			height = LinearLayout.LayoutParams.WRAP_CONTENT;
		} else if (heightRatio == 1) {
			height = LinearLayout.LayoutParams.MATCH_PARENT;
		} else {
			height = (int) (contentHeight * heightRatio);
		}
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));

		if (inAnim != null) {
			inAnim.setListener(new BaseAnimator.AnimationListener() {
				@Override
				public void onStart(Animator animator) {
					inAnimating = true;
				}

				@Override
				public void onEnd(Animator animator) {
					inAnimating = false;
				}

				@Override
				public void onCancel(Animator animator) {
					inAnimating = false;
				}

			}).start(contentLayout);
		} else {
			// Without an in animation, the content is still returned to neutral scale, alpha and
			// position.
			BaseAnimator.resetView(contentLayout);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Returning true while animating consumes the event, so no view in the dialog receives it.
		return outAnimating || inAnimating || super.dispatchTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		if (!outAnimating && !inAnimating) {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(tag, "onCreate");
		displayMetrics = context.getResources().getDisplayMetrics();
		rootLayout = new LinearLayout(context);
		rootLayout.setGravity(Gravity.CENTER);
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		View contentView = createView();
		contentLayout.addView(contentView);
		rootLayout.addView(contentLayout);
		// The root spans the screen width and the screen height minus the status bar; the root's
		// gravity centers contentLayout in it.
		this.contentHeight = displayMetrics.heightPixels - ScreenUtils.getStatusBarHeight(context);
		setContentView(rootLayout, new ViewGroup.LayoutParams(displayMetrics.widthPixels, (int) contentHeight));
		setCanceledOnTouchOutside(canceledOnTouchOutside);
		// Clicks that reach the root go through dismiss, so outAnim still plays.
		rootLayout.setOnClickListener(this::onRootClick);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	private void onRootClick(View v) {
		if (canceledOnTouchOutside) {
			dismiss();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(tag, "onLuBanStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(tag, "onStop");
	}

	public final void initWindow() {
		// Android requires window features to be requested before content is set, and this holds
		// because initWindow runs in the constructor, before onCreate. The transparent background
		// and dim flag leave only the content visible over a dimmed screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		this.canceledOnTouchOutside = cancel;
		super.setCanceledOnTouchOutside(cancel);
	}

	@Override
	public void show() {
		// Exceptions from showing the window are printed and swallowed, so a failed show leaves
		// the dialog unshown without crashing.
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
