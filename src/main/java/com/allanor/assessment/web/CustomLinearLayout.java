/*
 * Keeps only the bottom system window inset. Both inset paths zero left, top and right before the
 * base layout applies them, so content can extend under the top and side bars while the bottom
 * inset still pads it.
 */
package com.allanor.assessment.web;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean fitSystemWindows(Rect insets) {
        // The Rect is modified in place, so the zeroed values are what the base class sees.
        if (Build.VERSION.SDK_INT >= 19) {
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;

        }
        return super.fitSystemWindows(insets);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= 19) {
            // replaceSystemWindowInsets yields insets whose only non-zero side is the original
            // bottom.
            return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0,0,0,insets.getSystemWindowInsetBottom()));
        } else {
            return insets;
        }
    }

}
