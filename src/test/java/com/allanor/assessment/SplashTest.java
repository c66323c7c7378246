/*
 * Drives SplashActivity for each state of the saved oldVersion. A missing or different version
 * shows the privacy dialog and starts no timer; confirm saves the build's version and goes to
 * login, cancel closes the app and saves nothing. A saved current version skips the dialog and
 * waits one second, then goes to home if a session exists and to login if not.
 */
package com.allanor.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import app.util.PrefsHelper;

import com.allanor.assessment.activity.HomeActivity;
import com.allanor.assessment.activity.SplashActivity;
import com.allanor.assessment.activity.login.LoginActivity;

import org.junit.Test;

import java.time.Duration;

/** The privacy consent on the splash screen and where the splash screen leaves to. */
public class SplashTest extends AppTest {

    private static SplashActivity splash() {
        return start(SplashActivity.class, new Intent());
    }

    /**
     * Returns null when nothing was started, so a test can assert that the splash went nowhere.
     */
    private static String nextClass(SplashActivity splash) {
        Intent intent = shadowOf(splash).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void newVersionAsksAgainAndConfirmSavesVersionThenLogin() {
        // "0.9" differs from "3.0.6", so the dialog shows and the countdown is left unset until
        // the user answers.
        PrefsHelper.getInstance().putString("oldVersion", "0.9");
        SplashActivity splash = splash();
        assertTrue(splash.privacyDialog.isShowing());
        assertNull(splash.countDownTimer);

        splash.privacyDialog.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3.0.6", PrefsHelper.getInstance().getString("oldVersion", null));
        assertFalse(splash.privacyDialog.isShowing());
        assertTrue(splash.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextClass(splash));
    }

    @Test
    public void cancelClosesWithoutSavingAndLinkOpensPrivacyPage() {
        SplashActivity splash = splash();
        Spanned text = (Spanned) splash.privacyDialog.subTitleView.getText();
        // The policy link is a ClickableSpan inside the subtitle; links[0] is the first span in
        // the text.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《公估在线隐私协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // The link opens the policy page with from=native and leaves the splash screen open behind
        // it.
        links[0].onClick(splash.privacyDialog.subTitleView);
        assertEquals(server.baseUrl() + "/privacyPolicy?appnavbarstatus=1&from=native", openedUrl(splash));
        assertFalse(splash.isFinishing());

        splash.privacyDialog.cancelButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // Nothing is saved, so the next start shows the dialog again.
        assertNull(PrefsHelper.getInstance().getString("oldVersion", null));
        assertNull(nextClass(splash));
    }

    @Test
    public void confirmedVersionWaitsOneSecondThenGoesHomeOrLogin() {
        PrefsHelper.getInstance().putString("oldVersion", "3.0.6");
        SplashActivity out = splash();
        assertNull(out.privacyDialog);
        // After 900 ms nothing has started; the extra 100 ms reaches one second and the timer
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(nextClass(out));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(out.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextClass(out));

        // The same saved version with a live session sends the second splash to home.
        login("1001", "zhangsan", "abc12345");
        SplashActivity in = splash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(HomeActivity.class.getName(), nextClass(in));
    }
}
