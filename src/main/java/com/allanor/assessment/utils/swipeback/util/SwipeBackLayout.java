/*
 * Lets the user close an activity by dragging its page rightwards from the left edge.
 * attachToActivity moves the window's content root into this layout and creates the
 * SwipeFinishListener. The touch overrides hand events to a ViewDragHelper, whose DragCallback
 * moves the page and records scrollPercent. On release, the callback settles the page either off
 * screen or back to 0, and computeScroll keeps that animation running. drawChild uses
 * scrollPercent to darken the strip uncovered on the left. Reaching idle at the full width calls
 * onFinish. attachToActivity must run before any touch, because until then contentView and the
 * listener are null.
 */
package com.allanor.assessment.utils.swipeback.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.swipeback.SwipeFinishListener;

/**
 * 侧滑返回：从左边缘向右拖动页面，松手时拖过三分之一宽度（或快速甩动）就关闭页面，否则弹回。
 * attachToActivity moves the window's content into this layout, which then drags it.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * Release point as a share of the width. Example: on a 1080px-wide layout, a slow release at
     * left 400 gives about 0.37, which is over 0.3, so the page closes.
     */
    private static final float FINISH_FRACTION = 0.3f;
    /**
     * Strongest scrim alpha, 153 of 255, used when the page has barely moved.
     */
    private static final int SCRIM_ALPHA = 0x99;

    private final ViewDragHelper dragHelper;
    private View contentView;
    private SwipeListener swipeListener;
    private float scrollPercent;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        // Only drags that begin at the left edge are tracked, matching tryCaptureView always
        // refusing ordinary captures.
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    /**
     * Wraps the activity's content. Its window background is given to the content, since the
     * window itself is cleared so that the page beneath shows while dragging.
     */
    public void attachToActivity(Activity activity) {
        // Set together with contentView. The contentView null checks in the touch handlers
        // therefore also keep the drag callbacks from reaching a null listener.
        swipeListener = new SwipeFinishListener(activity);
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        // Returns 0 when the theme gives no resource, for example a plain colour, and then the
        // content keeps its own background.
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor view's first child is the root of the activity's content, and that whole tree
        // is what gets dragged.
        View decorChild = decor.getChildAt(0);
        if (background != 0) {
            decorChild.setBackgroundResource(background);
        }
        // A view can have only one parent, so it must leave the decor before addView takes it.
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Until attachToActivity runs there is nothing to drag, so touches pass through unchanged.
        if (contentView == null) {
            return false;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            // Pointer ids the helper never saw (e.g. after a lost ACTION_DOWN).
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (contentView == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees every move
        // and the final up.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each call moves the settling page one frame. Posting an invalidate brings the next draw,
        // which calls computeScroll again until settling ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // Darkens the uncovered strip on the left, fading out as the page moves away.
        if (child == contentView && scrollPercent > 0 && dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            // Example: halfway across, scrollPercent is 0.5, so alpha is 153 × 0.5 = 76
            // (truncated).
            int alpha = (int) (SCRIM_ALPHA * (1 - scrollPercent));
            canvas.save();
            canvas.clipRect(0, 0, child.getLeft(), getHeight());
            // Shifting alpha into the top byte with zero colour bits gives translucent black.
            canvas.drawColor(alpha << 24);
            canvas.restore();
        }
        return result;
    }

    /**
     * Notified of the drag; SwipeFinishListener closes the activity in onFinish.
     */
    public interface SwipeListener {
        /**
         * @param state a ViewDragHelper state: idle, dragging or settling
         */
        void onScrollStateChanged(int state);

        void onSwipeStart();

        /**
         * @param position left edge of the page in pixels
         * @param percent  position / width
         */
        void onScrolled(int position, float percent);

        /**
         * The page has left the screen.
         */
        void onFinish();
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only a drag that starts at the left edge moves the page (see onEdgeDragStarted).
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            dragHelper.captureChildView(contentView, pointerId);
            swipeListener.onSwipeStart();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // Gives the helper a nonzero horizontal range, which it needs to treat the gesture as
            // a horizontal drag and to time the settle.
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the page between 0 and the full width. Example: a finger moving left past the
            // start leaves the page at 0.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // The zero-width guard avoids dividing by zero before layout. Because of the clamp,
            // the result stays within 0 to 1.
            scrollPercent = getWidth() == 0 ? 0 : (float) left / getWidth();
            swipeListener.onScrolled(left, scrollPercent);
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fling to the right closes; otherwise the distance decides, unless flung back.
            float minVelocity = dragHelper.getMinVelocity();
            // Example: with xvel of -50 and a minVelocity of 100, the fling is too slow to count,
            // so a release at 0.4 of the width still closes. A xvel of -200 returns the page
            // whatever the distance.
            boolean finish = xvel > minVelocity || (xvel > -minVelocity && scrollPercent > FINISH_FRACTION);
            dragHelper.settleCapturedViewAt(finish ? getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            swipeListener.onScrollStateChanged(state);
            // scrollPercent reaches 1 only after settling at the full width, so returning to 0
            // never calls onFinish.
            if (state == ViewDragHelper.STATE_IDLE && scrollPercent >= 1f) {
                swipeListener.onFinish();
            }
        }
    }
}
