/*
 * Handles login: the user picks a tenant company from a list fetched from the server, enters an
 * account and password, and must tick a policy toggle before the credentials are posted. On
 * success the parsed user bean, with the chosen tenant and account added, is stored in
 * UserSession, and a sign check then either opens the home screen or starts signing. A cached
 * account and company from preferences prefill the form, but only if the views found in initViews
 * already exist. The tenants list, selectedTenant, companyDialog and the loadingTenants flag are
 * shared between the click handler, the network callbacks and the picker dialog.
 */
package com.allanor.assessment.activity.login;

import android.support.v4.content.ContextCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import app.account.UserSession;
import app.dialog.ListDialog;
import app.net.AppPaths;
import app.net.HttpClient;
import app.net.SimpleCallback;
import app.ui.bar.StatusBarHelper;
import app.util.AppUtils;
import app.util.CommonUtils;
import app.util.KeyboardUtils;
import app.util.ParamMap;
import app.util.PrefsHelper;
import app.util.StringUtils;

import com.allanor.assessment.R;
import com.allanor.assessment.activity.HomeActivity;
import com.allanor.assessment.activity.TestWebviewActivity;
import com.allanor.assessment.base.BaseActivity;
import com.allanor.assessment.base.interfaces.Layout;
import com.allanor.assessment.bean.data.TenantsBean;
import com.allanor.assessment.bean.eventbus.LoginSuccess;
import com.allanor.assessment.bean.user.UserLoginBean;
import com.allanor.assessment.web.WebViewActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Layout(R.layout.activity_login_layout)
public class LoginActivity extends BaseActivity {

    private EditText accountInput;
    private EditText passwordInput;
    private TextView companyText;
    private ImageView passwordToggle;
    private TextView policyCheckBox;

    /**
     * Tracks which transformation the password field uses; the eye toggle flips it together with
     * the icon.
     */
    private boolean passwordHidden = true;
    /**
     * When true, the back button finishes at once instead of asking for a second press.
     */
    private Boolean isH5Login = false;
    /**
     * Time of the last back press, used for the two-second double-press exit; it starts at 0, so
     * the first press always only shows the toast.
     */
    private long lastBackPressTime;

    /**
     * The last tenant list fetched; its order matches the names shown in the picker, so a row
     * position maps straight back to a tenant.
     */
    private List<TenantsBean> tenants;
    private ListDialog companyDialog;
    private TenantsBean selectedTenant;
    /**
     * Stops fetchTenants from starting overlapping requests; both callbacks reset it.
     */
    private boolean loadingTenants = false;

    @Override
    public void initData(ParamMap extras) {
        String loginFlag = extras.getString("isH5Login");
        // Only the exact value "1" turns H5 login on; a missing or different value leaves it
        // false.
        if (StringUtils.isNotEmpty(loginFlag) && "1".equals(loginFlag)) {
            isH5Login = true;
        }

        String cachedAccount = PrefsHelper.getInstance().getString("account", null);
        if (StringUtils.isNotEmpty(cachedAccount) && accountInput != null) {
            accountInput.setText(cachedAccount);
            accountInput.setSelection(cachedAccount.length());
        }

        String cachedCompany = PrefsHelper.getInstance().getString("companyInfo", null);
        if (StringUtils.isNotEmpty(cachedCompany)) {
            try {
                // The cached company is a TenantsBean stored as JSON; restoring it as
                // selectedTenant lets the user log in without opening the picker again.
                selectedTenant = JSON.parseObject(cachedCompany, TenantsBean.class);
                if (selectedTenant != null && StringUtils.isNotEmpty(selectedTenant.tenantName)) {
                    setCompanyName(selectedTenant.tenantName);
                }
            } catch (Exception e) {
                // Drop a cached company that can no longer be parsed
                PrefsHelper.getInstance().removeAsync("companyInfo");
            }
        }
    }

    private void companyDialog() {
        // Builds the names in the same order as tenants, so onTenantPicked can use one position
        // for both lists.
        List<String> tenantNames = new ArrayList<>();
        for (int i = 0; i < tenants.size(); i++) {
            tenantNames.add(tenants.get(i).tenantName);
        }

        companyDialog = new ListDialog(this, tenantNames);
        if (companyDialog.isShowing()) {
            companyDialog.dismiss();
            companyDialog.setItems(tenantNames);
        }

        // Marks the current label as the selected row; with nothing picked yet, this is the
        // placeholder prompt.
        String selectedName = companyText.getText().toString();
        companyDialog.setSelectedValue(selectedName);
        companyDialog.show();

        companyDialog.setItemClickListener((parent, view, position, id) ->
                onTenantPicked(tenantNames, parent, view, position, id));
        companyDialog.setOnDismissListener(dialog -> {
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (companyDialog != null) {
            companyDialog.dismiss();
        }
    }

    private void onTenantPicked(List<String> tenantNames, AdapterView parent, View view, int position, long id) {
        if (companyDialog != null && companyDialog.isShowing()) {
            companyDialog.dismiss();
            // Cleared after dismissing, so onDestroy does not dismiss this dialog a second time.
            companyDialog = null;
        }
        setCompanyName(tenantNames.get(position));
        selectedTenant = tenants.get(position);
    }

    @Override
    public void initViews() {
        StatusBarHelper.with(this).setDarkFont(true);

        Button debugButton = findLayoutId(R.id.openTestView, true);
        // The debug button is hidden, although its click branch still opens the test web view if
        // it is ever shown.
        debugButton.setVisibility(View.GONE);

        findLayoutId(R.id.select_company, true);
        companyText = findLayoutId(R.id.company_text);
        // An empty name puts the placeholder prompt and its colour in place.
        setCompanyName("");

        accountInput = findLayoutId(R.id.ed_account);
        passwordInput = findLayoutId(R.id.ed_password);
        // The field starts masked, to match passwordHidden being true.
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordHidden = true;

        passwordToggle = findLayoutId(R.id.show_login_password, true);
        findLayoutId(R.id.close_account, true);
        findLayoutId(R.id.login_btn, true);
        findLayoutId(R.id.privacy_policy, true);

        // A TextView acts as the policy checkbox; its selected state holds the ticked value.
        policyCheckBox = findLayoutId(R.id.checkPolicy, true);
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    // Outside of H5 login, a second back press within two seconds is required to leave
    private void handleBackPress() {
        if (!isH5Login) {
            // For example, a first press at 0 ms shows the toast and records the time; a press at
            // 1500 ms falls through, cancels the toast and finishes; a press at 2500 ms would
            // instead show the toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                CommonUtils.showToast(this, getString(R.string.exit_app));
                lastBackPressTime = System.currentTimeMillis();
                return;
            }
            try {
                CommonUtils.cancelToast();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    @Override
    public void setEvents() {
    }

    @Override
    public void onViewClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.checkPolicy) {
            policyCheckBox.setSelected(!policyCheckBox.isSelected());
        } else if (viewId == R.id.select_company) {
            if (tenants != null) {
                tenants.clear();
            }
            fetchTenants();
        } else if (viewId == R.id.close_account) {
            accountInput.setText("");
            accountInput.setSelection(0);
        } else if (viewId == R.id.show_login_password) {
            if (passwordHidden) {
                passwordToggle.setImageResource(R.mipmap.eye_open);
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordHidden = false;
            } else {
                passwordToggle.setImageResource(R.mipmap.eye_close);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordHidden = true;
            }
            // Changing the transformation can move the cursor, so it is placed back at the end of
            // the text.
            int pwdLength = passwordInput.getText().toString().length();
            passwordInput.setSelection(pwdLength);
        } else if (viewId == R.id.login_btn) {
            // The policy check runs before the click throttle, so an unticked toggle always shows
            // its toast.
            if (!policyCheckBox.isSelected()) {
                toast("请阅读并勾选隐私协议！");
                return;
            }
            if (AppUtils.isClickAllowed()) {
                loginWithCredentials(accountInput.getText().toString(), passwordInput.getText().toString());
            }
        } else if (viewId == R.id.privacy_policy) {
            ParamMap params = new ParamMap();
            params.put("url", AppPaths.buildUrl("/privacyPolicy?appnavbarstatus=1&from=native"));
            jump(WebViewActivity.class, params);
        } else if (viewId == R.id.openTestView) {
            jump(TestWebviewActivity.class);
        }
    }

    private void loginWithCredentials(String account, String password) {
        // Checks run in order, tenant then account then password; the first failure shows a toast
        // and returns without any request.
        if (selectedTenant == null || StringUtils.isEmpty(selectedTenant.id)) {
            CommonUtils.showToast(this, "请选择主体公司");
            return;
        }
        if (StringUtils.isEmpty(account)) {
            CommonUtils.showToast(this, "请输入账号");
            return;
        }
        if (StringUtils.isEmpty(password)) {
            CommonUtils.showToast(this, "请输入密码");
            return;
        }

        KeyboardUtils.hideKeyboard(accountInput, this);
        KeyboardUtils.hideKeyboard(passwordInput, this);
        // The loading dialog is dismissed in both callbacks.
        dialogLoadingShow();

        HashMap<String, String> params = new HashMap<>();
        params.put("tenantId", selectedTenant.id);
        params.put("loginName", account);
        params.put("password", password);
        params.put("appVersion", "3.0.6");

        HttpClient.postWithParams(AppPaths.buildAppUrl("/app/login"), params, new SimpleCallback() {
            @Override
            public void onSuccess(String response) {
                dialogLoadingDismiss();
                // An empty response only dismisses the loading dialog, leaving the user on this
                // screen.
                if (StringUtils.isNotEmpty(response)) {
                    UserLoginBean userData = JSON.parseObject(response, UserLoginBean.class);
                    // Local data is added to the parsed bean before it is stored, so the session
                    // keeps the tenant and the typed login name.
                    userData.companyInfo = selectedTenant;
                    userData.loginName = account;
                    UserSession.setLoginBean(userData);
                    checkSign((result, message) -> handleLoginResult(result, message));
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dialogLoadingDismiss();
                String msg = StringUtils.isEmpty(errorMsg) ? "登录失败" : errorMsg;
                CommonUtils.showToast(LoginActivity.this, msg);
            }

            private void handleLoginResult(int result, String message) {
                // A result of 1 means logged in and goes home, 2 starts signing with "home", and
                // any other value does nothing.
                if (1 == result) {
                    CommonUtils.showToast(LoginActivity.this, "登录成功");
                    // The activity finishes before it jumps, and LoginSuccess is posted on
                    // EventBus for other subscribers.
                    finish();
                    jump(HomeActivity.class);
                    EventBus.getDefault().post(new LoginSuccess());
                } else if (2 == result) {
                    goSign("home");
                }
            }
        });
    }

    private void fetchTenants() {
        // Returns early while a request is still pending, so repeated taps do not stack requests.
        if (loadingTenants) return;
        loadingTenants = true;
        HttpClient.post(AppPaths.buildAppUrl("/app/tenants"), new SimpleCallback() {
            @Override
            public void onSuccess(String response) {
                loadingTenants = false;
                if (StringUtils.isNotEmpty(response)) {
                    // The fetched list replaces the old one; a null or empty result opens no
                    // dialog.
                    tenants = JSON.parseArray(response, TenantsBean.class);
                    if (tenants != null && tenants.size() > 0) {
                        companyDialog();
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                loadingTenants = false;
                CommonUtils.showToast(LoginActivity.this, errorMsg);
            }
        });
    }

    private void setCompanyName(String name) {
        if (companyText == null) return;
        // A null or empty name shows the prompt in the placeholder colour; any other name is shown
        // in black.
        if (StringUtils.isEmpty(name) || "".equals(name)) {
            companyText.setText("选择主体公司");
            companyText.setTextColor(ContextCompat.getColor(this, R.color.black_ff393939));
        } else {
            companyText.setText(name);
            companyText.setTextColor(ContextCompat.getColor(this, R.color.black));
        }
    }
}
