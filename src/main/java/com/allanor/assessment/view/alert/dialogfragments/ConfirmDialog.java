/*
 * Shows a confirm dialog built from values kept in its fragment arguments. newInstance stores the
 * title, message, button texts and colours in a Bundle, and bindView applies them to the
 * dialog_confirm layout through setButton. The confirm listener is a plain field rather than an
 * argument. A dialog recreated from saved state therefore has no listener, and its confirm button
 * only closes it.
 */
package com.allanor.assessment.view.alert.dialogfragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.widget.holder.ViewHolder;

import com.allanor.assessment.R;

/**
 * 确认对话框：标题、内容、取消和确认两个按钮。Cancel closes it; confirm runs the listener set by
 * setOnConfirmClickListener (which closes it itself), or just closes it when none is set.
 */
public class ConfirmDialog extends BaseDialog {

    /**
     * Not cleared by dismiss. When set, it replaces the default dismiss entirely, so the listener
     * must close the dialog itself.
     */
    public View.OnClickListener confirmListener;

    /**
     * Empty button texts keep the layout's "确定"/"取消"; a colour of 0 keeps the layout's colour.
     */
    public static ConfirmDialog newInstance(String title, String message, String confirmText, String cancelText,
                                            int confirmColor, int cancelColor) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("confirmText", confirmText);
        args.putString("cancelText", cancelText);
        args.putInt("confirmColor", confirmColor);
        args.putInt("cancelColor", cancelColor);
        ConfirmDialog dialog = new ConfirmDialog();
        // Arguments outlive fragment recreation, which is why every display value goes through the
        // Bundle.
        dialog.setArguments(args);
        dialog.horizontalMarginDp = 40;
        return dialog;
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public ConfirmDialog setOnConfirmClickListener(View.OnClickListener listener) {
        confirmListener = listener;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_confirm;
    }

    @Override
    public void bindView(ViewHolder holder, BaseDialog dialog) {
        // Never null for dialogs built through newInstance, which always sets arguments.
        Bundle args = getArguments();
        holder.setText(R.id.confirm_title, args.getString("title"));
        holder.setText(R.id.confirm_message, args.getString("message"));
        TextView confirm = holder.findView(R.id.confirm_ok);
        TextView cancel = holder.findView(R.id.confirm_cancel);
        setButton(confirm, args.getString("confirmText"), args.getInt("confirmColor"));
        setButton(cancel, args.getString("cancelText"), args.getInt("cancelColor"));
        cancel.setOnClickListener(v -> dismiss());
        // Read on click, so a listener set after showDialog still applies.
        confirm.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            } else {
                dismiss();
            }
        });
    }

    /**
     * The colour is passed straight to setTextColor, so it must be a resolved ARGB int, not a
     * colour resource id. Example: a colour of 0 with a null text leaves the button exactly as the
     * layout defines it.
     */
    private static void setButton(TextView button, String text, int color) {
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        if (color != 0) {
            button.setTextColor(color);
        }
    }
}
