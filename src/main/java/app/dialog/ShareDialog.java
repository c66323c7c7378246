/*
 * Bottom-anchored share sheet with three targets and a cancel button. createView inflates the
 * panel and hides the second row if that was requested, and setupViews attaches the click
 * handlers. Each choice dismisses the dialog before invoking the matching ShareCallback method;
 * cancel only dismisses.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.thread.ThreadUtils;

import com.allanor.assessment.R;

//分享弹窗
public class ShareDialog extends BottomDialog {

    public LinearLayout wechatFriendLayout;
    public LinearLayout wechatFriendLineLayout;
    public LinearLayout copyLinkLayout;
    public TextView cancelButton;
    public LinearLayout secondLineLayout;
    public LinearLayout bgLayout;
    /**
     * Must be set before createView runs, since it is read only there; later changes need a direct
     * call to hideSecondLine.
     */
    public boolean secondLineHidden;
    public ShareCallback callback;

    public interface ShareCallback {
        void wechatFriend();

        void wechatFriendLine();

        void copyLink();
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    public ShareDialog(Context context) {
        super(context);
    }

    @Override
    public View createView() {

        // Clearing the out animation makes dismiss close immediately.
        setOutAnimation(null);
        // The later setCanceledOnTouchOutside(true) takes effect last, and on an Android Dialog
        // enabling it also turns cancelable back on.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        View view = View.inflate(context, R.layout.share_pop_layout, null);
        wechatFriendLayout = (LinearLayout) view.findViewById(R.id.wechat_friend);
        wechatFriendLineLayout = (LinearLayout) view.findViewById(R.id.wechat_friendLine);
        copyLinkLayout = (LinearLayout) view.findViewById(R.id.copy_link);
        cancelButton = (TextView) view.findViewById(R.id.cancle_btn);
        secondLineLayout = (LinearLayout) view.findViewById(R.id.second_line_super);
        bgLayout = (LinearLayout) view.findViewById(R.id.bg_super);
        if (secondLineHidden) {
            hideSecondLine();
        }
        this.setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.BOTTOM);
        return view;
    }

    private void onWechatFriendClick(View v) {
        dismiss();
        if (callback != null) {
            callback.wechatFriend();
        }

    }

    private void onWechatFriendLineClick(View v) {
        dismiss();
        if (callback != null) {
            callback.wechatFriendLine();
        }
    }

    private void onCopyLinkClick(View v) {
        dismiss();
        // Unlike the other targets, the copy callback is handed to ThreadUtils.runOnUiThread
        // rather than called inline.
        ThreadUtils.runOnUiThread(this::onCopyLink);
    }

    private void onCopyLink() {
        if (callback != null) {
            callback.copyLink();
        }
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    @Override
    public void setupViews() {
        if (bgLayout != null) {
            // consume clicks on the panel so they don't reach the dialog's root
            bgLayout.setOnClickListener(v -> {

            });
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this::onCancelClick);
        }
        if (copyLinkLayout != null) {
            copyLinkLayout.setOnClickListener(this::onCopyLinkClick);
        }
        if (wechatFriendLayout != null) {
            wechatFriendLayout.setOnClickListener(this::onWechatFriendClick);
        }
        if (wechatFriendLineLayout != null) {
            wechatFriendLineLayout.setOnClickListener(this::onWechatFriendLineClick);
        }
    }

    /**
     * The friend-line target becomes invisible but keeps its space, while the second-line
     * container is removed from the layout. Before createView both fields are null, so the call
     * does nothing.
     */
    public void hideSecondLine() {
        if (wechatFriendLineLayout != null) {
            wechatFriendLineLayout.setVisibility(View.INVISIBLE);
        }
        if (secondLineLayout != null) {
            secondLineLayout.setVisibility(View.GONE);
        }
    }

    public void setSecondLineHidden(boolean secondLineHidden) {
        this.secondLineHidden = secondLineHidden;
    }
}
