package com.allanor.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.account.UserSession;
import app.net.AppPaths;
import app.net.HttpClient;
import app.net.SimpleCallback;

import com.alibaba.fastjson.JSON;
import com.allanor.assessment.base.BaseActivity;
import com.allanor.assessment.bean.eventbus.LoginSuccess;
import com.allanor.assessment.bean.eventbus.QuitLoginSuccess;
import com.allanor.assessment.bean.user.UserLoginBean;
import com.allanor.assessment.web.WebViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Starts the back-end replacement on a free port for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;

    /** Collects the login and logout events the screens post. */
    public static class Events {
        public final List<Object> got = new ArrayList<>();

        @Subscribe
        public void on(LoginSuccess event) {
            got.add(event);
        }

        @Subscribe
        public void on(QuitLoginSuccess event) {
            got.add(event);
        }
    }

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("assessment.baseUrl", server.baseUrl());
        // The session and the event bus are process-wide singletons: start each test from none.
        UserSession.clear();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Replies arrive on OkHttp's threads and are posted to the main looper: idle it until done. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the app's own client, as LoginActivity does, and keeps the session. */
    protected static void login(String tenantId, String loginName, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tenantId", tenantId);
        params.put("loginName", loginName);
        params.put("password", password);
        final String[] reply = new String[1];
        HttpClient.postWithoutAuth(AppPaths.buildAppUrl("/app/login"), params, new SimpleCallback() {
            @Override
            public void onSuccess(String data) {
                reply[0] = data;
            }

            @Override
            public void onFailure(String msg) {
                reply[0] = "";
            }
        });
        waitFor(() -> reply[0] != null);
        UserSession.setLoginBean(JSON.parseObject(reply[0], UserLoginBean.class));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    /** The next activity the given one started, built and shown as the system would. */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The "url" that jump put in the next page the activity started, a WebViewActivity (permission
     * requests passed over); null for none.
     */
    protected static String openedUrl(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return (String) ((Map<?, ?>) intent.getSerializableExtra(BaseActivity.EXTRA_PARAMS)).get("url");
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
