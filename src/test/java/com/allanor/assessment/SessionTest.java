/*
 * Checks how HttpClient and UserSession handle the server's token states. An expired access token
 * is refreshed with the refresh token and the request is sent again; a refused refresh logs out,
 * clears loginData and posts an EventBus event instead of calling the request's callback; a plain
 * logout keeps chosen prefs. The request helper turns HttpClient's callback into one string so a
 * test can assert a single value. Each test changes the server's state first, through
 * expireAccessTokens, plainReply or a logout call, and then sends the request under test.
 */
package com.allanor.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.account.UserSession;
import app.net.AppPaths;
import app.net.HttpClient;
import app.net.SimpleCallback;
import app.util.PrefsHelper;

import com.alibaba.fastjson.JSON;
import com.allanor.assessment.activity.HomeActivity;
import com.allanor.assessment.activity.SplashActivity;
import com.allanor.assessment.activity.login.LoginActivity;
import com.allanor.assessment.ui.HomeFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.time.Duration;

/** Token refresh on an expired login, and logging out. */
public class SessionTest extends AppTest {

    /** Posts with the session's token; answers "ok:data" or "fail:msg". */
    private static String request(String path) {
        // A one-slot array lets the anonymous callback store the reply, and waitFor polls it until
        // either callback has run.
        final String[] reply = new String[1];
        HttpClient.post(AppPaths.buildAppUrl(path), new SimpleCallback() {
            @Override
            public void onSuccess(String data) {
                reply[0] = "ok:" + data;
            }

            @Override
            public void onFailure(String msg) {
                reply[0] = "fail:" + msg;
            }
        });
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void expiredTokenIsRefreshedAndRequestSentAgain() {
        login("1001", "zhangsan", "abc12345");
        String oldToken = UserSession.getInstance().getAuthorization();
        String oldRefresh = UserSession.getInstance().getRefreshToken();
        // From here every access token the server issued is refused, while the refresh token stays
        // valid.
        server.expireAccessTokens();

        String reply = request("/home/myTaskCount");
        // substring(3) drops the "ok:" prefix; a failure reply would not parse and fail the test
        // there.
        assertEquals(24, JSON.parseObject(reply.substring(3)).getIntValue("total"));
        UserSession session = UserSession.getInstance();
        assertNotEquals(oldToken, session.getAuthorization());
        // Only the access token changes; the refresh token is reused as it was.
        assertEquals(oldRefresh, session.getRefreshToken());
        assertEquals("张三", session.getUsername());
        // The new token is also written into the saved loginData JSON, so the next start reads the
        // refreshed token.
        assertEquals(session.getAuthorization(), JSON.parseObject(PrefsHelper.getInstance().getString("loginData", null)).getString("authorization"));
    }

    @Test
    public void replyThatIsNotJsonEndsInFailure() {
        login("1001", "zhangsan", "abc12345");
        server.plainReply = "<html><body>502 Bad Gateway</body></html>";
        // A body that is not JSON ends in the generic failure message passed to onFailure.
        assertEquals("fail:请求失败", request("/home/myTaskCount"));
    }

    @Test
    public void nextStartWithExpiredTokenStaysLoggedInOnHome() {
        Events events = new Events();
        EventBus.getDefault().register(events);
        // The current version is saved so the splash screen skips the privacy dialog and goes on
        // after its one-second wait.
        PrefsHelper.getInstance().putString("oldVersion", "3.0.6");
        login("1001", "zhangsan", "abc12345");
        server.expireAccessTokens();
        // Home's first requests all meet the expired token at once; each refreshes and goes again.
        SplashActivity splash = start(SplashActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeActivity home = (HomeActivity) next(splash);
        HomeFragment index = (HomeFragment) home.tabAdapter.getFragments().get(0);
        View unread = home.tabIndicator.getItemView(1).findViewById(R.id.tab_reddot);
        // Counts, task dynamics and the unread dot come from separate requests that all meet the
        // expired token; waiting for all three proves each was refreshed and sent again.
        waitFor(() -> index.myTaskCount != null && index.taskDynamic != null && unread.getVisibility() == View.VISIBLE);
        // No event was posted, so no refresh ended in a logout.
        assertTrue(events.got.isEmpty());
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertFalse(home.isFinishing());
    }

    @Test
    public void refusedRefreshLogsOut() {
        Events events = new Events();
        EventBus.getDefault().register(events);
        login("1001", "zhangsan", "abc12345");
        // The server ends this login (both tokens) while the app still holds it.
        assertTrue(request("/app/logout").startsWith("ok:"));

        // told is set by either callback, so it stays false only if the request never reports
        // back.
        final boolean[] told = new boolean[1];
        HttpClient.post(AppPaths.buildAppUrl("/home/myTaskCount"), new SimpleCallback() {
            @Override
            public void onSuccess(String data) {
                told[0] = true;
            }

            @Override
            public void onFailure(String msg) {
                told[0] = true;
            }
        });
        // The event is posted once the refused refresh has logged out.
        waitFor(() -> !events.got.isEmpty());
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertNull(PrefsHelper.getInstance().getString("loginData", null));
        // Neither callback runs when the refresh is refused; the logout path takes over.
        assertFalse(told[0]);
    }

    @Test
    public void logoutKeepsAccountCompanyAndVersionAndHomeGoesToLogin() {
        // "1.0" differs from the build's version, so finding it afterwards proves logout left
        // oldVersion alone.
        PrefsHelper.getInstance().putString("oldVersion", "1.0");
        login("1001", "zhangsan", "abc12345");
        String company = PrefsHelper.getInstance().getString("companyInfo", null);
        HomeActivity home = start(HomeActivity.class, new Intent());
        // Clearing the started activities means the one read at the end can only come from the
        // logout.
        shadowOf(home).clearNextStartedActivities();

        UserSession.getInstance().logout();
        // Idling runs the UI work the logout posts, which closes home and starts login.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertNull(PrefsHelper.getInstance().getString("loginData", null));
        assertEquals("zhangsan", PrefsHelper.getInstance().getString("account", null));
        assertEquals(company, PrefsHelper.getInstance().getString("companyInfo", null));
        assertEquals("1.0", PrefsHelper.getInstance().getString("oldVersion", null));
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
