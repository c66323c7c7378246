/*
 * Exercises the mine tab of the home screen and the screens it opens, under Robolectric. Each test
 * opens home or logs in through the shared base helpers, clicks a view, idles the main looper so
 * posted work runs, then reads the activity that was started or the dialog on top. The helpers
 * openMine, tap and answer keep that click-then-idle order in one place. Results that hang on a
 * server reply arrive after the click, so they are awaited with waitFor instead of asserted at
 * once. UserSession is read through getInstance() after logout or a company switch, since the
 * session lives outside any screen.
 */
package com.allanor.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.account.UserSession;
import app.dialog.BaseAnimator;
import app.dialog.IosAlertDialog;

import com.allanor.assessment.activity.AboutApplyActivity;
import com.allanor.assessment.activity.AccountAndSafeActivity;
import com.allanor.assessment.activity.ChageCompanyActivity;
import com.allanor.assessment.activity.ConfirmAndChangePasswordActivity;
import com.allanor.assessment.activity.HomeActivity;
import com.allanor.assessment.activity.UserInfoActivity;
import com.allanor.assessment.activity.login.LoginActivity;
import com.allanor.assessment.ui.HomeFragment;
import com.allanor.assessment.ui.MyFragment;
import com.nineoldandroids.animation.ObjectAnimator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The mine tab and the screens it opens: user info, about, change company, change password, logout. */
public class MineTabTest extends AppTest {

    /**
     * Shows tab index 4 and returns the fragment the tab adapter holds at that index; if the mine
     * page moves to another index, the cast here fails first.
     */
    static MyFragment openMine(HomeActivity home) {
        HomeTabsTest.tab(home, 4);
        return (MyFragment) home.tabAdapter.getFragments().get(4);
    }

    /**
     * Without the idle, the click's posted work has not run yet, so next(home) could find no
     * started activity.
     */
    private static Activity tap(HomeActivity home, MyFragment mine, int id) {
        mine.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return next(home);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a button of the dialog on top (R.id.true_button confirms, R.id.cancle_button cancels). */
    static void answer(int button) {
        // The latest created dialog is the one just opened; the isShowing check makes a closed or
        // missing dialog fail here instead of as a click on a null view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        // Idling lets the button's handler and any dismissal it posts run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mineTabShowsTheUserAndOpensItsScreens() {
        // This user has signed, so the sign entry is present and opening home starts nothing on
        // its own.
        HomeActivity home = HomeTabsTest.openHome("1001", "zhangsan", "abc12345");
        MyFragment mine = openMine(home);
        assertEquals("张三", mine.nameText.getText().toString());
        assertEquals("13800000001", mine.phoneText.getText().toString());
        // zhangsan has signed ("01"): the sign entry shows and opens the sign page.
        assertEquals(View.VISIBLE, mine.signLayout.getVisibility());
        // Nothing has started yet, so the URL read after the click can only come from the sign
        // entry.
        assertNull(shadowOf(home).getNextStartedActivity());
        mine.signLayout.performClick();
        // appnavbarstatus=1 asks the web screen for its nav bar, as WebPageTest checks, and
        // from=userCenter marks where the page was opened from.
        assertEquals(server.baseUrl() + "/sign?appnavbarstatus=1&from=userCenter", openedUrl(home));

        // Each tap starts a fresh screen from home; the fields are filled from the logged-in
        // user's profile.
        Activity info = tap(home, mine, R.id.user_info_super);
        assertEquals(UserInfoActivity.class, info.getClass());
        assertEquals("U1001", text(info, R.id.userCode));
        assertEquals("评估一部", text(info, R.id.orgName));
        assertEquals("zhangsan@mail.example", text(info, R.id.email));

        Activity about = tap(home, mine, R.id.about_apply);
        assertEquals(AboutApplyActivity.class, about.getClass());
        assertEquals("公估在线", text(about, R.id.about_app_name));
        // The version shown is the same "3.0.6" that SplashTest expects to be saved as oldVersion.
        assertEquals("版本 3.0.6", text(about, R.id.about_version));

        assertEquals(AccountAndSafeActivity.class, tap(home, mine, R.id.account_safe).getClass());
    }

    @Test
    public void unsignedUserHasNoSignEntryAndIsSentToSign() {
        // Home is started directly and the page at index 4 is read from the adapter without
        // showing the tab; the sign check already runs when home is built.
        login("1001", "lisi", "lisi2024a");
        HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        MyFragment mine = (MyFragment) home.tabAdapter.getFragments().get(4);
        assertEquals(View.GONE, mine.signLayout.getVisibility());
        // The mine page asks the server at once; "00" (not signed) opens the sign page.
        String[] url = new String[1];
        // The one-slot array keeps the URL the poll saw, so the assertion uses that same reading.
        waitFor(() -> (url[0] = openedUrl(home)) != null);
        assertEquals(server.baseUrl() + "/sign?appnavbarstatus=1&from=userCenter", url[0]);
    }

    @Test
    public void logoutGoesThroughTheConfirmDialog() {
        HomeActivity home = HomeTabsTest.openHome("1001", "zhangsan", "abc12345");
        MyFragment mine = openMine(home);
        // The first pass cancels and the second confirms, so the dialog is shown twice by the same
        // fragment.
        mine.getView().findViewById(R.id.quit_login).performClick();
        assertEquals("您确定退出吗？", mine.logoutDialog.subTitleView.getText().toString());
        answer(R.id.cancle_button);
        // Cancel dismisses the dialog and leaves the session logged in.
        assertTrue(UserSession.getInstance().isLoggedIn());

        mine.getView().findViewById(R.id.quit_login).performClick();
        answer(R.id.true_button);
        // Logout finishes off the click, so the test waits for the session flag before checking
        // that home closes and login starts.
        waitFor(() -> !UserSession.getInstance().isLoggedIn());
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class, next(home).getClass());
    }

    /** A 200 ms fade of the dialog's panel, as a dialog's in or out animation. */
    private static BaseAnimator fade(float from, float to) {
        // animator is the set owned by BaseAnimator; playTogether only adds the alpha animation to
        // it, and nothing here sets a duration or starts it.
        return new BaseAnimator() {
            @Override
            public void animateEffect(View target) {
                animator.playTogether(ObjectAnimator.ofFloat(target, "alpha", from, to));
            }
        };
    }

    @Test
    public void logoutDialogWithAnOutAnimationClosesWhenItEnds() {
        HomeActivity home = HomeTabsTest.openHome("1001", "zhangsan", "abc12345");
        MyFragment mine = openMine(home);
        mine.getView().findViewById(R.id.quit_login).performClick();
        // Idling first lets the dialog finish showing before its out animation is replaced.
        shadowOf(Looper.getMainLooper()).idle();
        IosAlertDialog dialog = mine.logoutDialog;
        dialog.setOutAnimation(fade(1f, 0f));
        // With an out animation set, cancel starts the fade and leaves the dismissal for when it
        // ends, so the dialog still shows right after.
        answer(R.id.cancle_button);
        assertTrue(dialog.isShowing());
        // 300 ms covers the 200 ms fade, so the end callback has run and the dialog is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(dialog.isShowing());
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void logoutDialogIgnoresBackWhileItsInAnimationRunsAndTakesItOnceCancelled() {
        HomeActivity home = HomeTabsTest.openHome("1001", "zhangsan", "abc12345");
        MyFragment mine = openMine(home);
        mine.getView().findViewById(R.id.quit_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening and cancelling once first creates logoutDialog, so inAnim can be set on it
        // before the next show.
        answer(R.id.cancle_button);
        IosAlertDialog dialog = mine.logoutDialog;
        dialog.inAnim = fade(0f, 1f);
        mine.getView().findViewById(R.id.quit_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The in animation is still running, so back is ignored and the dialog stays.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // Cancelling ends the in animation without waiting out its time; the next back then
        // dismisses the dialog.
        dialog.inAnim.animator.cancel();
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void changeCompanySwitchesTheSessionAndReloadsHome() {
        HomeActivity home = HomeTabsTest.openHome("1001", "zhangsan", "abc12345");
        MyFragment mine = openMine(home);
        // The old token is kept to prove the switch issued a new one.
        String token = UserSession.getInstance().getAuthorization();
        ChageCompanyActivity pick = (ChageCompanyActivity) tap(home, mine, R.id.change_company);
        ListView list = pick.listView;
        // The adapter is only set once the company list reply arrives.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("江南评估有限公司", list.getAdapter().getItem(0));
        // Position 0 is checked because it is the company the session holds now.
        assertEquals(0, list.getCheckedItemPosition());

        // zhangsan has no account at 1003: refused, nothing changes.
        list.performItemClick(null, 2, 2);
        // The refusal comes from the server, so the toast is awaited; the screen stays open and
        // the check stays on position 0.
        waitFor(() -> "当前账号未开通该主体公司".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pick.isFinishing());
        assertEquals(0, list.getCheckedItemPosition());

        // The old home page is kept to prove home replaced its pages after the switch.
        HomeFragment before = (HomeFragment) home.tabAdapter.getFragments().get(0);
        // Position 1 is company 1002, where this user has an account, so the switch succeeds and
        // the picker finishes.
        list.performItemClick(null, 1, 1);
        waitFor(pick::isFinishing);
        assertEquals("1002", UserSession.getInstance().getCompanyInfo().id);
        assertNotEquals(token, UserSession.getInstance().getAuthorization());
        // Home built new pages, which load the new company's counts (1002 zhangsan: 0 new, 2 running).
        HomeFragment index = (HomeFragment) home.tabAdapter.getFragments().get(0);
        assertNotEquals(before, index);
        // The new page's counts load after it is built, so the test waits for them before reading
        // the dots.
        waitFor(() -> index.myTaskCount != null);
        assertEquals(View.GONE, index.newTaskDot.getVisibility());
        assertEquals("2", index.processTaskDot.getText().toString());
    }

    @Test
    public void passwordChangeChecksTheOldOneThenTheRules() throws Exception {
        login("1001", "zhangsan", "abc12345");
        // The account screen is started directly, with no intent, after login.
        AccountAndSafeActivity safe = start(AccountAndSafeActivity.class, null);
        click(safe, R.id.change_password);
        ConfirmAndChangePasswordActivity screen = (ConfirmAndChangePasswordActivity) next(safe);
        EditText input = screen.passwordInput;

        click(screen, R.id.show);
        // The show button swaps in HideReturnsTransformationMethod, so the typed password is shown
        // as plain text.
        assertTrue(input.getTransformationMethod() instanceof HideReturnsTransformationMethod);

        // With the field empty the screen asks for the old password and sends nothing.
        click(screen, R.id.btn);
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        input.setText("abc99999");
        click(screen, R.id.btn);
        waitFor(() -> "密码输入错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong old password leaves the screen in its first stage.
        assertFalse(screen.oldPasswordVerified);

        input.setText("abc12345");
        click(screen, R.id.btn);
        waitFor(() -> screen.oldPasswordVerified);
        // Once the old password is verified the same field is cleared and reused for the new
        // password, and the button text changes to confirm.
        assertEquals("", input.getText().toString());
        assertEquals("确定", text(screen, R.id.btn));

        // Each new password goes through the confirm dialog first, and the rule check then answers
        // with a toast: letters only fails the letters-and-digits rule, and Chinese characters
        // fail their own rule.
        String[][] refused = {
                {"abcdefgh", "密码错误。需同时包含字母和数字，且至少8个字符。"},
                {"ab12中文中文", "密码不能包含汉字"},
        };
        for (String[] r : refused) {
            input.setText(r[0]);
            click(screen, R.id.btn);
            answer(R.id.true_button);
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
        }
        // Cancel in the confirm dialog sends nothing.
        input.setText("newpass99");
        click(screen, R.id.btn);
        answer(R.id.cancle_button);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // newpass99 is still in the field from the cancelled try, so confirming now sends it.
        click(screen, R.id.btn);
        answer(R.id.true_button);
        waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // The one Home comes to the front and closes the screens above it.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, screen.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        // Logging in again with the new password after clearing the session shows the server
        // stored it.
        UserSession.clear();
        login("1001", "zhangsan", "newpass99");
        assertTrue(UserSession.getInstance().isLoggedIn());
    }
}
