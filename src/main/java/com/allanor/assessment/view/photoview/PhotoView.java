/*
 * Keeps an image zoomable and pannable inside the view's padded content area. Pinch, double tap
 * and drag each change only userMatrix, through zoomBy or a translation, and then call
 * applyMatrix. applyMatrix measures where the image lands, shifts userMatrix to close gaps or
 * centre it, and hands baseMatrix followed by userMatrix to the ImageView as its draw matrix.
 * resetMatrix refits the image and drops any zoom whenever the drawable or the view size changes.
 * drawMatrix, displayRect and values are scratch state shared by these methods, so each call
 * overwrites them.
 */
package com.allanor.assessment.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、放大后拖动。
 * The image is fitted into the view (fit center) by baseMatrix; the user's zoom and pan sit on top
 * in userMatrix. canScrollHorizontally reports whether the zoomed image can still pan, so a parent
 * ViewPager pages only when the image is at its edge.
 */
public class PhotoView extends AppCompatImageView {

    /**
     * Measured against the fitted size, since getScale reads userMatrix only: 3 means three times
     * the fit-centre size.
     */
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    /**
     * Scratch array for getScale, reused on every call instead of allocating a new one.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the pinch focus keeps the point between the fingers still while
                // the rest of the image grows or shrinks.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between the fitted size and 2x: at scale 1 the factor is 2/1; at 2 or at
                // 3 the target is 1, giving factors 0.5 and 1/3. The 0.01 margin keeps a float
                // scale of 1.9999 from counting as below 2.
                float target = getScale() < DOUBLE_TAP_SCALE - 0.01f ? DOUBLE_TAP_SCALE : 1f;
                zoomBy(target / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // While a pinch runs, the scale detector moves the image, and a pan on top would
                // make it jump.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // distanceX and distanceY are the old position minus the new one, so negating them
                // moves the image with the finger; applyMatrix then pulls it back inside the
                // edges.
                userMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called from the super constructor before the fields exist.
        if (baseMatrix != null) {
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // A pinch belongs to this view, never to the pager.
        ViewParent parent = getParent();
        if (parent != null && event.getPointerCount() > 1) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // both detectors.
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (getDrawable() == null) {
            return false;
        }
        RectF rect = getDisplayRect();
        if (direction > 0) {
            // The 0.5 px tolerance absorbs float error: at scale 1 the fitted right edge equals
            // viewWidth, so this is false and a parent pager may take the swipe.
            return rect.right > viewWidth() + 0.5f;
        }
        return rect.left < -0.5f;
    }

    private void resetMatrix() {
        baseMatrix.reset();
        userMatrix.reset();
        Drawable drawable = getDrawable();
        // With no drawable, no intrinsic size, or a view not yet laid out, baseMatrix stays
        // identity and applyMatrix skips the edge correction.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth() > 0 && viewHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth(), viewHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Scales around (focusX, focusY), keeping the zoom between the fitted size and MAX_SCALE.
     */
    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // The result is clamped to between the fit (1) and MAX_SCALE: at scale 2.5 with factor 1.5
        // the target is min(3, 3.75) = 3, so the matrix is scaled by 3/2.5 = 1.2 about the focus.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        userMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    private float getScale() {
        userMatrix.getValues(values);
        // Only uniform scales and translations are ever posted to userMatrix, so MSCALE_X is the
        // whole zoom.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the image on screen: centred on an axis where it is smaller than the view, otherwise
     * with no gap at either edge.
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        // An empty rect (no drawable, or no intrinsic size) is drawn without the matrix.
        if (!rect.isEmpty()) {
            userMatrix.postTranslate(fixOffset(rect.left, rect.right, viewWidth()),
                    fixOffset(rect.top, rect.bottom, viewHeight()));
        }
        // Must be rebuilt here: getDisplayRect filled drawMatrix from userMatrix before the
        // correction above.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        setImageMatrix(drawMatrix);
    }

    private static float fixOffset(float start, float end, int size) {
        // An image no wider than the view is centred: start 10, end 90, size 200 gives 60 - 10 =
        // 50, moving it to 60..140. A wider one loses any gap: start -400, end 200, size 300 gives
        // 300 - 200 = 100, so it spans -300..300.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    /**
     * Returns the shared displayRect in view coordinates; the next call overwrites it, so callers
     * read it straight away.
     */
    private RectF getDisplayRect() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            displayRect.setEmpty();
        } else {
            displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(displayRect);
        }
        return displayRect;
    }

    private int viewWidth() {
        // Width of the padded content area, the box the image is fitted into and clamped to.
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int viewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }
}
