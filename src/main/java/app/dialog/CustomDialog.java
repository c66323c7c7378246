/*
 * Builds an alert-style dialog from the dialog_layout resource. The Builder collects the title,
 * message, button texts and listeners, an optional custom view and image flags. create() inflates
 * the layout and shows or hides each part to match. While building, the inflated view sits in the
 * static contentView so the helper getters can reach it, and it is cleared once the dialog owns
 * it. Each constructor call also writes its theme to the static field, which therefore holds the
 * last theme used.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.assessment.R;

/**
 *  自定义Dialog类
 */

public class CustomDialog extends Dialog {

    /*主题样式*/
    public static int theme;
    /*自定义布局*/
    public static View contentView;

    /**
     * The static field is overwritten on every construction, so getTheme reports the most recent
     * one.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
        CustomDialog.theme = theme;
    }

    public static int getTheme(){
        return theme;
    }

    /**
     * Only changes the stored value and returns it; a dialog already built keeps its own theme.
     */
    public static int setTheme(int theme){
        CustomDialog.theme = theme;
        return theme;
    }

    /**
     * contentView is static and holds a view only while Builder.create() builds its dialog, so
     * two builds must not interleave.
     */
    public static View getDialogView() {
        return contentView;
    }

    public static View setCustomContentView(View v) {
        contentView = v;
        return contentView;
    }

    /**
     * Setters return the builder for chaining, except setShowImage. Fields never set stay null or
     * false, which create() treats as hiding that part.
     */
    public static class Builder {

        public Context context;
        public String title;
        public String message;
        public String positiveText;
        public String negativeText;
        public View customView;
        public OnClickListener positiveListener;
        public OnClickListener negativeListener;
        public boolean showImage;     //  showImage 展示图片
        public boolean showCertification;  // showCertification 展示认证
        public int certificationImageRes;
        public int theme;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setCustomView(View view) {
            customView = view;
            return this;
        }

        /**
         * Each Builder keeps its own theme for create().
         */
        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        /**
         * Null and empty texts are treated alike: a title, button or message shows only when
         * non-empty, otherwise its view is set to GONE. Button clicks only pass the dialog and
         * BUTTON_POSITIVE or BUTTON_NEGATIVE to the listener, so closing the dialog is left to the
         * listener.
         */
        public CustomDialog create() {
            CustomDialog dialog;
            // The view must be stored before any lookup below, since every findViewById here goes
            // through getDialogView.
            setCustomContentView(createContentView());
            if (title != null && !TextUtils.equals("", title)) {
                ((TextView) CustomDialog.getDialogView().findViewById(android.support.v4.R.id.title)).setVisibility(View.VISIBLE);
                ((TextView) CustomDialog.getDialogView().findViewById(android.support.v4.R.id.title)).setText(title);
            } else {
                ((TextView) CustomDialog.getDialogView().findViewById(android.support.v4.R.id.title)).setVisibility(View.GONE);
            }
            // Created after the title is set but before the click handlers, which capture this
            // dialog instance.
            dialog = new CustomDialog(context, theme);
            dialog.addContentView(getDialogView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            if (positiveText != null && !"".equals(positiveText)) {
                ((Button) CustomDialog.getDialogView().findViewById(R.id.button_accept)).setVisibility(View.VISIBLE);
                ((Button) CustomDialog.getDialogView().findViewById(R.id.button_accept)).setText(positiveText);
                if (positiveListener != null) {
                    ((Button) CustomDialog.getDialogView().findViewById(R.id.button_accept))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                getDialogView().findViewById(R.id.button_accept).setVisibility(View.GONE);
            }

            if (negativeText != null && !"".equals(negativeText)) {
                ((Button) CustomDialog.getDialogView().findViewById(R.id.button_cancel)).setVisibility(View.VISIBLE);
                ((Button) CustomDialog.getDialogView().findViewById(R.id.button_cancel)).setText(negativeText);
                // The certification flag also restyles the cancel button, even when showImage wins
                // the image section below.
                if (showCertification) {
                    ((Button) CustomDialog.getDialogView().findViewById(R.id.button_cancel)).setBackgroundResource(R.drawable.button_2shape);
                    ((Button) CustomDialog.getDialogView().findViewById(R.id.button_cancel)).setTextColor(0xffffffff);
                } else {
                    ((Button) CustomDialog.getDialogView().findViewById(R.id.button_cancel)).setBackgroundResource(R.drawable.button_writeshape);
                }
                if (negativeListener != null) {
                    ((Button) CustomDialog.getDialogView().findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                getDialogView().findViewById(R.id.button_cancel).setVisibility(View.GONE);
            }

            // A non-empty message takes precedence, so customView is ignored whenever a message is
            // set. Otherwise the content container is emptied and customView fills it.
            if (message != null && !"".equals(message)) {
                ((TextView) CustomDialog.getDialogView().findViewById(R.id.message)).setText(message);
            } else if (customView != null) {
                LinearLayout layout = (LinearLayout) getDialogView().findViewById(R.id.content);
                layout.removeAllViewsInLayout();
                layout.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            }
            // showImage is checked first; with both flags set, only the plain image area appears
            // and certificationImageRes is unused.
            if (showImage) {
                getDialogView().findViewById(R.id.relative_imageview).setVisibility(View.VISIBLE);
                getDialogView().findViewById(R.id.relative_certifition_ts).setVisibility(View.GONE);
            } else if (showCertification) {
                ((ImageView) getDialogView().findViewById(R.id.imageView_certifition)).setImageResource(certificationImageRes);
                getDialogView().findViewById(R.id.relative_imageview).setVisibility(View.GONE);
                getDialogView().findViewById(R.id.relative_certifition_ts).setVisibility(View.VISIBLE);
            } else {
                getDialogView().findViewById(R.id.relative_imageview).setVisibility(View.GONE);
                getDialogView().findViewById(R.id.relative_certifition_ts).setVisibility(View.GONE);
            }
            dialog.setContentView(CustomDialog.getDialogView());
            // The static is cleared so it does not keep the view, and its activity, alive.
            setCustomContentView(null);
            return dialog;
        }

        /**
         * Inflated without a parent, so its layout params come from the addContentView and
         * setContentView calls in create.
         */
        public View createContentView() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_layout, null);
            return layout;
        }

        /**
         * Unlike the other setters, this returns nothing and cannot be chained.
         */
        public void setShowImage(boolean showImage) {
            this.showImage = showImage;
        }

    }


}
