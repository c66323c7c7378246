/*
 * Drives LoginActivity against the shared test server: choosing a tenant from a ListDialog, typing
 * the account and password, ticking the policy box and tapping login. The helpers build on one
 * another. fillAndLogin calls pickCompany, type and tapLogin in the order a user would, and
 * tapLogin resets AppUtils.lastClickTime so the repeat-tap guard never swallows a tap. Tests check
 * where a login leads (Home, or the sign page for an unsigned user), what PrefsHelper keeps for
 * the next start, the order of the checks that stop a login, and the back-press rules.
 */
package com.allanor.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.account.UserSession;
import app.dialog.ListDialog;
import app.util.AppUtils;
import app.util.ParamMap;
import app.util.PrefsHelper;

import com.alibaba.fastjson.JSON;
import com.allanor.assessment.activity.HomeActivity;
import com.allanor.assessment.activity.login.LoginActivity;
import com.allanor.assessment.base.BaseActivity;
import com.allanor.assessment.bean.data.TenantsBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    private static LoginActivity openLogin() {
        return start(LoginActivity.class, new Intent());
    }

    /** Taps the company row and picks the tenant with that name from the list dialog. */
    private static void pickCompany(LoginActivity login, String name) {
        click(login, R.id.select_company);
        // The tenant list loads before the dialog shows, so the test waits for a showing
        // ListDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ListDialog && ShadowDialog.getLatestDialog().isShowing());
        ListDialog dialog = (ListDialog) ShadowDialog.getLatestDialog();
        // A name not in the list gives -1, and the click that follows picks no tenant.
        int position = dialog.items.indexOf(name);
        dialog.listView.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps "登录" as a user does, more than a second after any earlier tap. */
    private static void tapLogin(LoginActivity login) {
        // A zero last-click time makes the previous tap look long past, so this one is never taken
        // for a double tap.
        AppUtils.lastClickTime = 0;
        click(login, R.id.login_btn);
    }

    private static void fillAndLogin(LoginActivity login, String company, String account, String password) {
        pickCompany(login, company);
        type(login, R.id.ed_account, account);
        type(login, R.id.ed_password, password);
        // The box starts unticked on a fresh screen, so one click ticks it.
        click(login, R.id.checkPolicy);
        tapLogin(login);
    }

    @Test
    public void signedUserLogsInToHomeAndIsRememberedOnNextStart() {
        // Events counts the posts it receives; exactly one is expected from a successful login.
        Events events = new Events();
        EventBus.getDefault().register(events);
        LoginActivity login = openLogin();
        fillAndLogin(login, "江南评估有限公司", "zhangsan", "abc12345");
        // A successful login finishes the login screen, so the test waits for that.
        waitFor(login::isFinishing);

        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, events.got.size());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        UserSession session = UserSession.getInstance();
        assertTrue(session.isLoggedIn());
        assertEquals("张三", session.getUsername());
        assertEquals("zhangsan", PrefsHelper.getInstance().getString("account", null));
        assertEquals("1001", JSON.parseObject(PrefsHelper.getInstance().getString("companyInfo", null), TenantsBean.class).id);
        // The authorization stored under loginData must match the session's, so a restart can
        // restore the same login.
        assertEquals(session.getAuthorization(), JSON.parseObject(PrefsHelper.getInstance().getString("loginData", null)).getString("authorization"));

        // Next start: account and company come back, and the company list marks the current one.
        LoginActivity again = openLogin();
        assertEquals("zhangsan", ((EditText) again.findViewById(R.id.ed_account)).getText().toString());
        assertEquals("江南评估有限公司", ((TextView) again.findViewById(R.id.company_text)).getText().toString());
        click(again, R.id.select_company);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ListDialog && ShadowDialog.getLatestDialog().isShowing());
        ListDialog dialog = (ListDialog) ShadowDialog.getLatestDialog();
        // The seed has three tenants.
        assertEquals(3, dialog.items.size());
        ListView list = dialog.listView;
        int red = ContextCompat.getColor(again, R.color.red_ff0000);
        for (int i = 0; i < dialog.items.size(); i++) {
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.textView_search);
            // Only row 0 is red. After a login with 1001 the remembered company is expected to be
            // listed first.
            assertEquals(dialog.items.get(i), i == 0, row.getCurrentTextColor() == red);
        }
    }

    @Test
    public void unsignedUserGoesToSignPage() {
        LoginActivity login = openLogin();
        fillAndLogin(login, "江南评估有限公司", "lisi", "lisi2024a");
        // An unsigned login starts the sign page instead of Home, so the test waits for any
        // started activity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(server.baseUrl() + "/sign?appnavbarstatus=1&from=home", openedUrl(login));
        // The login screen stays open under the sign page, and the session is still live.
        assertFalse(login.isFinishing());
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void missingFieldsUntickedBoxAndRefusalGiveTheirMessagesInOrder() {
        LoginActivity login = openLogin();
        // The policy box is checked before the company, account and password.
        tapLogin(login);
        assertEquals("请阅读并勾选隐私协议！", ShadowToast.getTextOfLatestToast());
        click(login, R.id.checkPolicy);
        tapLogin(login);
        assertEquals("请选择主体公司", ShadowToast.getTextOfLatestToast());
        pickCompany(login, "北辰资产评估事务所");
        assertEquals("北辰资产评估事务所", ((TextView) login.findViewById(R.id.company_text)).getText().toString());
        tapLogin(login);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.ed_account, "wangwu");
        tapLogin(login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Unticking the box again stops the request before anything else.
        type(login, R.id.ed_password, "wrong-pass");
        click(login, R.id.checkPolicy);
        tapLogin(login);
        assertEquals("请阅读并勾选隐私协议！", ShadowToast.getTextOfLatestToast());

        click(login, R.id.checkPolicy);
        tapLogin(login);
        // A refusal from the server shows its message, and no session is kept.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void passwordToggleClearAccountAndPrivacyLink() {
        LoginActivity login = openLogin();
        EditText password = login.findViewById(R.id.ed_password);
        password.setText("secret1");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.show_login_password);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Showing the password moves the cursor to the end: after the 7 characters of "secret1".
        assertEquals(7, password.getSelectionStart());
        click(login, R.id.show_login_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        type(login, R.id.ed_account, "zhangsan");
        click(login, R.id.close_account);
        assertEquals("", ((EditText) login.findViewById(R.id.ed_account)).getText().toString());

        click(login, R.id.privacy_policy);
        assertEquals(server.baseUrl() + "/privacyPolicy?appnavbarstatus=1&from=native", openedUrl(login));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesOnceInH5Mode() {
        LoginActivity login = openLogin();
        login.onBackPressed();
        assertFalse(login.isFinishing());
        assertEquals(login.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        login.onBackPressed();
        assertTrue(login.isFinishing());

        // isH5Login set to "1" in the EXTRA_PARAMS map makes a single back press finish the
        // screen, with no toast.
        ParamMap h5 = new ParamMap();
        h5.put("isH5Login", "1");
        LoginActivity fromPage = start(LoginActivity.class, new Intent().putExtra(BaseActivity.EXTRA_PARAMS, h5));
        fromPage.onBackPressed();
        assertTrue(fromPage.isFinishing());
    }
}
