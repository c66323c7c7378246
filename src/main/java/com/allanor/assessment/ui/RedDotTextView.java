/*
 * A badge view for counts. Its String setText pads two-digit and larger numbers and caps the text
 * at "99+".
 */
package com.allanor.assessment.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import app.util.StringUtils;
import app.util.CommonUtils;

@SuppressLint("AppCompatCustomView")
public class RedDotTextView extends TextView {


    public RedDotTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overloads the final setText(CharSequence), so only calls with a String argument arrive here.
     * Text must parse as an integer or Integer.valueOf throws. For example, "7" gets no padding,
     * "42" gets 10dp side padding, and "150" gets padding and shows "99+".
     */
    public void setText(String text) {
        if (StringUtils.isNotEmpty(text)) {
            if (Integer.valueOf(text) >= 10) {
                super.setPadding(CommonUtils.dp2px(getContext(),10), 0, CommonUtils.dp2px(getContext(),10),
                        0);
            } else {
                super.setPadding(0, 0, 0, 0);
            }
            String sText = Integer.valueOf(text) >= 100 ? "99+" : text;
            super.setText(sText);
        }
    }
}
