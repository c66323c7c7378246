/*
 * Image view that plays the progress_round frame animation while it is shown. The animation starts
 * in the constructor and again on becoming visible. It stops and its reference is dropped when the
 * view is detached or becomes invisible or gone.
 */
package com.allanor.assessment.ui.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.allanor.assessment.R;

public class ProgressBarItem extends AppCompatImageView {

    public AnimationDrawable animation;

    public ProgressBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        startAnimation();
    }

    /**
     * The cast requires progress_round to be an animation drawable, else a ClassCastException is
     * thrown.
     */
    public final void startAnimation(){
        setImageResource(R.drawable.progress_round);

        animation = (AnimationDrawable) getDrawable();
        animation.start();
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animation may already have been stopped and nulled by a visibility change.
        if (null!=animation){
            animation.stop();
            animation = null;
        }
    }

    /**
     * Also fires when an ancestor's visibility changes. Any state other than VISIBLE stops the
     * animation.
     */
    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(visibility == View.VISIBLE){
            startAnimation();
        }else {
            if (null!=animation){
                animation.stop();
                animation = null;
            }
        }
    }
}
