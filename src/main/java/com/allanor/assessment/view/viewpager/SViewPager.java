/*
 * Makes ViewPager paging switchable through canScroll, which starts false. While it is false, both
 * touch hooks return false, so swipes are neither intercepted nor turned into page moves.
 */
package com.allanor.assessment.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SViewPager extends ViewPager {

    public boolean canScroll=false;

    public SViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getCanScroll() {
        return canScroll;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (canScroll) {
            // An IllegalArgumentException from the base interception is logged and treated as not
            // intercepting.
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canScroll) {
            return super.onTouchEvent(event);
        }

        return false;
    }
}
