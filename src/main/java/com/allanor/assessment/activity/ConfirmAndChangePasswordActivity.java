/*
 * Runs a two-step password change on one screen, with a single input field and button reused for
 * both steps. The oldPasswordVerified flag decides what a button click does. Before verification
 * the click sends the typed old password to the verify endpoint, and a success relabels the screen
 * for a new password. After verification the click stores the new password and opens a
 * confirmation dialog. Confirming validates the new password locally, then posts it together with
 * the stored oldPassword and opens HomeActivity on success.
 */
package com.allanor.assessment.activity;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.IosAlertDialog;
import app.net.AppPaths;
import app.net.HttpClient;
import app.net.SimpleCallback;
import app.util.KeyboardUtils;
import app.util.CommonUtils;
import app.util.ParamMap;
import app.util.ValidationUtils;

import com.allanor.assessment.R;
import com.allanor.assessment.base.BaseActivity;
import com.allanor.assessment.base.interfaces.Layout;
import com.allanor.assessment.base.interfaces.StartBar;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Layout(R.layout.activity_confirm_change_password)
@StartBar(true)
public class ConfirmAndChangePasswordActivity extends BaseActivity {

    public TextView hintView;
    public Button nextButton;
    public EditText passwordInput;
    public ImageView eyeIcon;
    public IosAlertDialog confirmDialog;

    /**
     * Starts false and becomes true only in the verify success callback. No shown code sets it
     * back, so every later button click is treated as entry of the new password.
     */
    public boolean oldPasswordVerified = false;
    public boolean passwordVisible = false;
    /**
     * Captured in step one and sent again alongside newPassword in submitChangePassword.
     */
    public String oldPassword;
    public String newPassword;

    @Override
    public void initData(ParamMap params) {
    }

    @Override
    public void initViews() {
        setTitle("修改密码");

        findLayoutId(R.id.nav_left_img, true);
        passwordInput = findLayoutId(R.id.edview);
        eyeIcon = findLayoutId(R.id.show, true);
        hintView = findLayoutId(R.id.hint, true);
        hintView.setText("为了你的账号安全，修改密码前请先填写旧密码");
        nextButton = findLayoutId(R.id.btn, true);

        passwordInput.setHint("请输入旧密码");
        nextButton.setText("下一步");

        // The field starts masked, matching passwordVisible = false and the eye_close icon state
        // that onViewClick toggles from.
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void setEvents() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.nav_left_img:
                finish();
                break;
            case R.id.show:
                if (!passwordVisible) {
                    eyeIcon.setImageResource(R.mipmap.eye_open);
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordVisible = true;
                } else {
                    eyeIcon.setImageResource(R.mipmap.eye_close);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordVisible = false;
                }
                // Swapping the transformation method can move the caret, so it is put back at the
                // end of the current text.
                int length = passwordInput.getText().toString().length();
                passwordInput.setSelection(length);
                break;
            case R.id.btn:
                // The same button has two roles, chosen by whether the old password has been
                // accepted yet.
                if (!oldPasswordVerified) {
                    oldPassword = passwordInput.getText().toString();
                    verifyOldPassword();
                } else {
                    // The new password is only captured here; its format is checked in
                    // submitChangePassword after the dialog is confirmed.
                    newPassword = passwordInput.getText().toString();
                    showConfirmDialog();
                }
                break;
        }
    }

    public final void verifyOldPassword() {
        // An empty old password stops here with a toast and no request is sent.
        if (ValidationUtils.isEmpty(oldPassword)) {
            CommonUtils.showToast(this, "请输入旧密码");
            return;
        }

        // Both callbacks below dismiss the loading dialog shown here.
        KeyboardUtils.hideKeyboard(passwordInput, this);
        dialogLoadingShow();
        HashMap<String, String> params = new HashMap<>();
        params.put("password", oldPassword);
        HttpClient.postWithParams(AppPaths.buildAppUrl("/app/verifyPassword"), params, new SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                dialogLoadingDismiss();
                // The field is cleared and given a new hint for the new password, while its
                // masking state is left as the user set it. The flag is set last, so the next
                // click takes the second branch.
                passwordInput.setText("");
                passwordInput.setSelection(0);
                passwordInput.setHint("请输入新密码");
                hintView.setText("至少8个字符，同时包含字母和数字");
                nextButton.setText("确定");
                setTitle("设置新密码");
                oldPasswordVerified = true;
            }

            @Override
            public void onFailure(String msg) {
                dialogLoadingDismiss();
                // Any failure shows the same fixed toast, whatever msg says. The flag stays false,
                // so the user can type again and retry.
                CommonUtils.showToast(ConfirmAndChangePasswordActivity.this, "密码输入错误");
            }
        });
    }

    public final void showConfirmDialog() {
        // The dialog is built once and reused. Its callback is set again on each show and reads
        // newPassword only when confirm fires.
        if (confirmDialog == null) {
            confirmDialog = new IosAlertDialog(me);
        }

        confirmDialog.setSubTitle("您确定要修改密码？");
        confirmDialog.setCallback(new IosAlertDialog.Callback() {
            @Override
            public void cancel() {
            }

            @Override
            public void confirm() {
                submitChangePassword();
            }
        });
        confirmDialog.show();
    }

    public final void submitChangePassword() {
        // The checks run in order: old password present, new password present, no Chinese
        // characters, then format. The first check that fails shows its toast and sends nothing.
        if (ValidationUtils.isEmpty(oldPassword)) {
            CommonUtils.showToast(this, "未效验密码");
            return;
        }

        if (ValidationUtils.isEmpty(newPassword)) {
            CommonUtils.showToast(this, "请输入新密码");
            return;
        }

        if (ConfirmAndChangePasswordActivity.containsChinese(newPassword)) {
            CommonUtils.showToast(this, "密码不能包含汉字");
            return;
        }

        // For example, "abc12345" passes (8 characters, a letter and a digit). "abcdefgh" fails
        // for lack of a digit, and "abc123" fails for being under 8 characters.
        if (!ConfirmAndChangePasswordActivity.isValidPassword(newPassword)) {
            CommonUtils.showToast(this, "密码错误。需同时包含字母和数字，且至少8个字符。");
            return;
        }

        KeyboardUtils.hideKeyboard(passwordInput, this);
        dialogLoadingShow();
        HashMap<String, String> params = new HashMap<>();
        params.put("password", oldPassword);
        params.put("newPassword", newPassword);
        HttpClient.postWithParams(AppPaths.buildAppUrl("/app/changePassword"), params, new SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                dialogLoadingDismiss();
                CommonUtils.showToast(ConfirmAndChangePasswordActivity.this, "密码修改成功");
                jump(HomeActivity.class);
            }

            @Override
            public void onFailure(String msg) {
                dialogLoadingDismiss();
                // On failure the message passed to the callback is shown as the toast.
                CommonUtils.showToast(ConfirmAndChangePasswordActivity.this, msg);
            }
        });
    }

    public static boolean containsChinese(String input) {
        // Covers the common CJK unified ideograph range. find() succeeds if any single character
        // anywhere matches, so "pass汉12" returns true.
        String chineseRegex = "[\u4e00-\u9fa5]";
        Pattern pattern = Pattern.compile(chineseRegex);
        Matcher matcher = pattern.matcher(input);
        return matcher.find();
    }

    public static boolean isValidPassword(String password) {
        // The two lookaheads require at least one digit and one ASCII letter anywhere, and the
        // group limits total length to 8–30 of any characters except line terminators. A
        // 31-character input fails.
        String regex = "^(?=.*[0-9])(?=.*[a-zA-Z])(.{8,30})$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }
}
