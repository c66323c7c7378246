/*
 * Two-button agreement dialog built on BaseDialog2. Callers set the title, content, button texts
 * and colors, and the callback before the dialog is shown. createView applies these values once
 * when the dialog is created. setupViews wires the buttons so each click dismisses the dialog and
 * then notifies the callback.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import app.util.StringUtils;

import com.allanor.assessment.R;

public class ProtocolDialog  extends BaseDialog2{

    public String confirmText;

    public String cancelText;

    /**
     * Color strings are passed to Color.parseColor, which throws on text it cannot parse.
     */
    public String confirmTextColor;

    public String cancelTextColor;

    public TextView titleView;
    /**
     * Held as a CharSequence so styled text with clickable spans can be shown; the subtitle gets a
     * link movement method for this.
     */
    public CharSequence content;
    public String title;
    public String contentTextColor;
    public TextView subTitleView;
    public TextView cancelButton;
    public TextView confirmButton;
    public ProtocolCallback callback;

    public Activity activity;

    public ProtocolDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public interface ProtocolCallback{
        void cancel();
        void confirm();
    }

    public void setCallback(ProtocolCallback callback){
        this.callback = callback;
    }


    public void setContent(CharSequence content){
        this.content = content;
    }

    /**
     * This String overload only stores the title for createView; it does not set the window title.
     */
    public void setTitle(String title){
        this.title = title;
    }
    /**
     * dismiss runs first, so with an out animation the callback fires while the dialog is still
     * animating away.
     */
    private void onCancelClick(View v) {
        dismiss();
        if (callback != null){
            callback.cancel();
        }
    }
    private void onConfirmClick(View v) {
        dismiss();
        if (callback != null){
            callback.confirm();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    @Override
    public View createView() {
        View view = View.inflate(context, R.layout.protocol_alert_dialog, null);
        titleView = (TextView) view.findViewById(android.support.v4.R.id.title);
        subTitleView = (TextView) view.findViewById(R.id.subTitle);
        cancelButton = (TextView) view.findViewById(R.id.cancle_button);
        confirmButton = (TextView) view.findViewById(R.id.true_button);
        // Disables closing by outside touch, so root clicks do nothing; the stored value is
        // applied again when BaseDialog2.onCreate finishes.
        setCanceledOnTouchOutside(false);
        // An empty title or content leaves the layout's own text in place, and the same holds for
        // each button text and color below.
        if(titleView!=null && StringUtils.isNotEmpty(title))
            titleView.setText(title);
        if (subTitleView != null) {
            subTitleView.setMovementMethod(LinkMovementMethod.getInstance());
            subTitleView.setHighlightColor(ContextCompat.getColor(this.context, R.color.tran_0));
            if(StringUtils.isNotEmpty(content))
                subTitleView.setText(content);
            if (StringUtils.isNotEmpty(contentTextColor)) {
                subTitleView.setTextColor(Color.parseColor(contentTextColor));
            }
        }
        if (cancelButton != null) {
            if (StringUtils.isNotEmpty(cancelText)) {
                cancelButton.setText(cancelText);
            }
            if (StringUtils.isNotEmpty(cancelTextColor)) {
                cancelButton.setTextColor(Color.parseColor(cancelTextColor));
            }
        }
        if (confirmButton != null) {
            if (StringUtils.isNotEmpty(confirmText)) {
                confirmButton.setText(confirmText);
            }
            if (StringUtils.isNotEmpty(confirmTextColor)) {
                confirmButton.setTextColor(Color.parseColor(confirmTextColor));
            }
        }
        return view;
    }

    @Override
    public void setupViews() {
        if(cancelButton != null){
            cancelButton.setOnClickListener(this::onCancelClick);
        }

        if (confirmButton != null) {
            confirmButton.setOnClickListener(this::onConfirmClick);
        }
    }

    @Override
    public void hide() {
        super.hide();
    }
}
