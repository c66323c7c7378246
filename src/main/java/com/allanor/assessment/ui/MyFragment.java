/*
 * Builds the user-center screen. initView binds the menu rows and fills name and phone from the
 * UserSession singleton. initData shows or hides the sign row by the session's sign status and
 * asks the host activity to check signing. onViewClick sends each row to an activity, to the
 * signing flow, or to a logout confirmation. Logout goes from showLogoutDialog, which reuses one
 * IosAlertDialog, to logout, which posts to the server and clears the session only on success.
 */
package com.allanor.assessment.ui;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.UserSession;
import app.dialog.IosAlertDialog;
import app.net.AppPaths;
import app.net.SimpleCallback;
import app.net.HttpClient;
import app.util.CommonUtils;

import com.allanor.assessment.R;
import com.allanor.assessment.activity.AboutApplyActivity;
import com.allanor.assessment.activity.AccountAndSafeActivity;
import com.allanor.assessment.activity.ChageCompanyActivity;
import com.allanor.assessment.activity.TestWebviewActivity;
import com.allanor.assessment.activity.UserInfoActivity;
import com.allanor.assessment.base.fragment.LazyFragment;
import com.allanor.assessment.base.interfaces.Layout;

@Layout(R.layout.my_fragment_layout)
public class MyFragment extends LazyFragment {

    /**
     * Set in initView and dereferenced in initData, so initView must run first.
     */
    public LinearLayout signLayout;
    public IosAlertDialog logoutDialog;
    /**
     * Null until initView binds them; written only by updateUserInfo.
     */
    public TextView nameText, phoneText;
    @Override
    public void initListener() {

    }

    @Override
    public void initData() 
    {
        Log.e("TAG",UserSession.getInstance().getSignStatus());
        // 签名入口只在状态为"01"时显示
        if (TextUtils.equals("01",UserSession.getInstance().getSignStatus())) {
            // Visibility changes only between VISIBLE and GONE. A row that is INVISIBLE stays
            // INVISIBLE in both branches. A null status fails TextUtils.equals, so the row is
            // hidden.
            if (signLayout.getVisibility()==View.GONE)
                signLayout.setVisibility(View.VISIBLE);
        }else {
            if (signLayout.getVisibility()==View.VISIBLE)
                signLayout.setVisibility(View.GONE);
        }
        // Only errorCode 2 acts, opening signing with the "userCenter" tag. Every other code is
        // ignored.
        mActivity.checkSign((errorCode, errorMsg) -> {
            if (2 == errorCode) {
                mActivity.goSign("userCenter");
            } 
        });
    }

    @Override
    public void onPauseHook() {


    }

    @Override
    public void onStopHook() {

    }

    @Override
    public void onResumeHook() {

    }

    @Override
    public void onReleaseHook() {

    }

    /**
     * Both callbacks dismiss the loading dialog. On failure the session is kept and the server
     * message is toasted.
     */
    public final void logout() {
        mActivity.dialogLoadingShow();
        HttpClient.post(AppPaths.buildAppUrl("/app/logout"), new SimpleCallback() {
            @Override
            public void onSuccess(String dataStr) {
                mActivity.dialogLoadingDismiss();
                UserSession.getInstance().logout();
            }

            @Override
            public void onFailure(String errMsg) {
                mActivity.dialogLoadingDismiss();
                CommonUtils.showToast(mActivity, errMsg);
            }
        });
    }

    public void updateUserInfo() {
        // When not logged in, nothing is written, so the views keep their previous text.
        if (UserSession.getInstance().isLoggedIn()) {
            nameText.setText(UserSession.getInstance().getUsername());
            phoneText.setText(UserSession.getInstance().getPhoneNumber());
        }
    }

    public final void showLogoutDialog() {

        // The dialog is created once and reused. The subtitle and callback are set again on each
        // call, replacing the earlier callback.
        if (logoutDialog == null) {
            logoutDialog = new IosAlertDialog(mActivity);
        }

        logoutDialog.setSubTitle("您确定退出吗？");

        logoutDialog.setCallback(new IosAlertDialog.Callback() {
            @Override
            public void confirm() {

                // Confirm starts the network logout. Cancel does nothing beyond closing.
                logout();
            }

            @Override
            public void cancel() {

            }
        });

        logoutDialog.show();
    }

    @Override
    public void initView() {
        findView(R.id.top_orview).setBackgroundColor(ContextCompat.getColor(mActivity,R.color.white));
        findViewWithClick(R.id.quit_login, true);
        findViewWithClick(R.id.about_apply, true);
        findViewWithClick(R.id.change_company, true);
        findViewWithClick(R.id.account_safe, true);
        findViewWithClick(R.id.user_info_super, true);
        // The returned view is kept so initData can toggle its visibility.
        signLayout= findViewWithClick(R.id.change_sign, true);
        LinearLayout testView = findViewWithClick(R.id.test_webview, true);
        // The test row is registered for clicks but hidden at once.
        testView.setVisibility(View.GONE);

        nameText = findView(R.id.name_text);
        phoneText = findView(R.id.phone_text);
        // Fills name and phone once when the view is built. Later session changes need another
        // updateUserInfo call.
        updateUserInfo();
    }

    @Override
    public void onViewClick(View v) {
        // cls stays null for an id with no case, so openActivity is skipped. The logout and sign
        // rows return before reaching it.
        Class<?> cls = null;
        switch (v.getId()) {
            case R.id.about_apply:
                cls = AboutApplyActivity.class;
                break;
            case R.id.account_safe:
                cls = AccountAndSafeActivity.class;
                break;
            case R.id.user_info_super:
                cls = UserInfoActivity.class;
                break;
            case R.id.quit_login:
                showLogoutDialog();
                return;
            case R.id.change_company:
                cls = ChageCompanyActivity.class;
                break;
            case R.id.change_sign:
                mActivity.goSign("userCenter");
                return;
            case R.id.test_webview:
                cls = TestWebviewActivity.class;
                break;
        }
        if (cls != null) {
            openActivity(cls);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from dismissing is swallowed so teardown still completes.
        try {
            if (logoutDialog != null) {
                logoutDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
