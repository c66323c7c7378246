/*
 * Two-button confirm dialog built from the ios_alert_dialog layout. Setters only store text and
 * color strings. createView copies the non-empty ones onto the title, subtitle and button views,
 * and setupViews attaches click handlers, so values set after the view is built do not reach the
 * screen through these setters. Each button first dismisses the dialog, then calls the matching
 * Callback method if one is set.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.util.ValidationUtils;

import com.allanor.assessment.R;

public class IosAlertDialog extends BaseDialog2 {

    public Activity activity;
    public String title;
    public String confirmText, confirmTextColor;
    public String cancelText, cancelTextColor;
    public String subTitle, subTitleColor;
    public Callback callback;

    /**
     * Null until createView finds them; a view absent from the layout leaves its field null and is
     * skipped.
     */
    public TextView titleView = null;
    public TextView confirmButton = null;
    public TextView cancelButton = null;
    public TextView subTitleView = null;

    // ==============================================================================================
    // CONSTRUCTOR
    // ==============================================================================================

    public IosAlertDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    // ==============================================================================================
    // METHODS
    // ==============================================================================================

    public View createView() {
        View view = View.inflate(context, R.layout.ios_alert_dialog, null);
        titleView = view.findViewById(android.support.v4.R.id.title);
        subTitleView = view.findViewById(R.id.subTitle);
        cancelButton = view.findViewById(R.id.cancle_button);
        confirmButton = view.findViewById(R.id.true_button);
        // Outside taps are disabled, so the dialog closes only through its buttons or from code.
        setCanceledOnTouchOutside(false);
        if (titleView != null && ValidationUtils.isNotEmpty(this.title))
            titleView.setText(this.title);
        if (subTitleView != null) {
            if (ValidationUtils.isNotEmpty(this.subTitle))
                subTitleView.setText(this.subTitle);
            if (ValidationUtils.isNotEmpty(this.subTitleColor)) {
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException for anything else.
                subTitleView.setTextColor(Color.parseColor(this.subTitleColor));
            }
        }
        if (cancelButton != null) {
            if (ValidationUtils.isNotEmpty(this.cancelText))
                cancelButton.setText(this.cancelText);
            if (ValidationUtils.isNotEmpty(this.cancelTextColor)) {
                cancelButton.setTextColor(Color.parseColor(this.cancelTextColor));
            }
        }
        if (confirmButton != null) {
            if (ValidationUtils.isNotEmpty(this.confirmText))
                confirmButton.setText(this.confirmText);
            if (ValidationUtils.isNotEmpty(this.confirmTextColor)) {
                confirmButton.setTextColor(Color.parseColor(this.confirmTextColor));
            }
        }
        return view;
    }


    public void setupViews() {
        // Relies on createView having run; before that both fields are null and no listener is
        // attached.
        if(cancelButton != null)
            cancelButton.setOnClickListener((view) -> onCancelClick(view));
        if(confirmButton != null)
            confirmButton.setOnClickListener((view) -> onConfirmClick(view));
    }

    private void onCancelClick(View view) {
        dismiss();
        if (callback != null)
            callback.cancel();
    }

    private void onConfirmClick(View view) {
        dismiss();
        if (callback != null)
            callback.confirm();
    }

    public void dismiss() {
        super.dismiss();
    }

    public void hide() {
        super.hide();
    }

    // ==============================================================================================
    // GETTERS AND SETTERS
    // ==============================================================================================

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Empty input is ignored, so the previous text, or the layout's own text, stays. setTitle and
     * setSubTitle, by contrast, accept null or empty values.
     */
    public void setConfirmText(String confirmText) {
        if (ValidationUtils.isNotEmpty(confirmText))
            this.confirmText = confirmText;
    }

    public void setConfirmTextColor(String confirmTextColor) {
        if (ValidationUtils.isNotEmpty(confirmTextColor)) {
            this.confirmTextColor = confirmTextColor;
        }

    }

    public void setCancelText(String cancelText) {
        if (ValidationUtils.isNotEmpty(cancelText))
            this.cancelText = cancelText;
    }

    public void setCancelTextColor(String cancelTextColor) {
        if (ValidationUtils.isNotEmpty(cancelTextColor)) {
            this.cancelTextColor = cancelTextColor;
        }

    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * One of the two methods runs per button tap, after the dialog is dismissed.
     */
    public interface Callback {
        void confirm();

        void cancel();
    }
}
