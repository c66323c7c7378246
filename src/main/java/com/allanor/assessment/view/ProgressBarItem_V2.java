/*
 * An ImageView that plays the progress_round frame animation. It starts when attached to a window
 * and stops when detached or no longer visible. The running AnimationDrawable is cached in a
 * field, and stopping it clears the cache so the next start fetches the drawable again.
 */
package com.allanor.assessment.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import com.allanor.assessment.R;

/**
 * Description:加载动画
 */
public class ProgressBarItem_V2 extends AppCompatImageView
{

    public AnimationDrawable animationDrawable;

    public ProgressBarItem_V2( Context context )
    {
        super( context );
        setProgressImage();
    }

    /**
     * 设置圆环加载样式
     */
    public final void setProgressImage()
    {
        setImageResource( R.drawable.progress_round );
    }

    /**
     * Whether the animation is in progress
     */
    public boolean isAnimating()
    {
        if(animationDrawable == null) return false;
        return animationDrawable.isRunning();
    }

    /**
     * 开始动画
     */
    public void startAnimation()
    {
        if ( animationDrawable == null )
        {
            // The cast requires progress_round to be an AnimationDrawable; any other drawable type
            // throws ClassCastException here.
            animationDrawable = ( AnimationDrawable ) getDrawable();
        }
        animationDrawable.start();
    }

    /**
     * 停止动画
     */
    public void stopAnimation()
    {
        if ( animationDrawable != null )
        {
            animationDrawable.stop();
            // Clearing the field makes isAnimating report false and lets startAnimation pick up
            // the current drawable.
            animationDrawable = null;
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    public void onVisibilityChanged( @NonNull View changedView, int visibility )
    {
        super.onVisibilityChanged( changedView, visibility );
        // Any non-visible state, INVISIBLE or GONE, stops the animation. It restarts only through
        // an explicit startAnimation or a re-attach.
        if ( visibility != VISIBLE )
        {
            stopAnimation();
        }
    }
}
