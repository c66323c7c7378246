/*
 * Shows the launch screen and decides whether the privacy agreement must be accepted first.
 * initViews compares the current version name with the "oldVersion" preference. When they match,
 * or when a stored value exists and the current name is empty, a one-second CountDownTimer leads
 * to goToMainScreen; otherwise showPrivacyDialog asks for consent. Confirming stores the current
 * version as "oldVersion" and moves on, so each new version name asks again, while cancelling
 * finishes the activity. goToMainScreen opens HomeActivity for a logged-in session and
 * LoginActivity otherwise.
 */
package com.allanor.assessment.activity;

import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import app.account.UserSession;
import app.dialog.ProtocolDialog;
import app.net.AppPaths;
import app.util.AppUtils;
import app.util.ParamMap;
import app.util.PrefsHelper;
import app.util.StringUtils;

import com.allanor.assessment.R;
import com.allanor.assessment.activity.login.LoginActivity;
import com.allanor.assessment.base.BaseActivity;
import com.allanor.assessment.base.interfaces.Layout;
import com.allanor.assessment.base.interfaces.StartBar;
import com.allanor.assessment.web.WebViewActivity;

/**
 * 闪屏页面
 */
@Layout(R.layout.activity_splash)
@StartBar(false)
public class SplashActivity extends BaseActivity {

    public ProtocolDialog privacyDialog;
    public CountDownTimer countDownTimer;
    public String appVersion;

    @Override
    public void initViews() {
        setTheme(R.style.AppTheme_Launcher);
        appVersion = AppUtils.getVersionName(this);
        String oldVersion = PrefsHelper.getInstance().getString("oldVersion", null);
        boolean privacyConfirmed = isProtocolConfirmed(appVersion, oldVersion);
        if (privacyConfirmed) {
            // With 1000 ms in total and a 1000 ms interval, onTick does nothing and onFinish fires
            // after about one second.
            countDownTimer = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    goToMainScreen();
                }
            };
            countDownTimer.start();
        } else {
            showPrivacyDialog();
        }
    }

    /**
     * Returns true only when a stored version exists and the current one is empty or equal to it.
     * For example, stored "1.2" and current "1.3" give false, so the dialog shows after an update.
     * No stored value always gives false.
     */
    private boolean isProtocolConfirmed(String appVersion, String oldVersion) {
        if (StringUtils.isNotEmpty(oldVersion)) {
            if (!StringUtils.isNotEmpty(appVersion) || appVersion.equals(oldVersion)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void initData(ParamMap data) {
    }

    @Override
    public void setEvents() {
    }

    /**
     * Cancels the timer and drops it, so it cannot call goToMainScreen later. A second call does
     * nothing because the field is then null.
     */
    public final void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public final void goToMainScreen() {
        // The splash finishes so that pressing back on the next screen does not return here.
        cancelTimer();
        finish();
        Class<?> target;
        if (UserSession.getInstance().isLoggedIn()) {
            target = HomeActivity.class;
        } else {
            target = LoginActivity.class;
        }
        jump(target);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onFinish from opening the next screen after the splash is gone.
        // Any exception from dismiss is caught and ignored.
        cancelTimer();
        try {
            if (privacyDialog != null) {
                privacyDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewClick(View view) {
    }

    public final void showPrivacyDialog() {
        if (privacyDialog == null) {
            // The dialog is created once and reused if showPrivacyDialog runs again.
            privacyDialog = new ProtocolDialog(me);
        }
        privacyDialog.setTitle("公估在线隐私协议");
        SpannableString protocolText = new SpannableString("请您认真查阅《公估在线隐私协议》，隐私协议中描述了您在使用APP的过程中，我们为您提供的功能以及这些功能会收集的个人信息，同时还描述了您如何管理您的个人信息等内容，为了保障您的权益，请您认真查阅。\n请您知悉，该APP主要面向18周岁以上的成年人提供服务，若您是18周岁以下的未成年人，请勿使用该APP或在APP中输入您的个人信息。");
        ClickableSpan privacyAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ParamMap param = new ParamMap();
                String url = "/privacyPolicy?appnavbarstatus=1&from=native";
                // The relative path goes through AppPaths.buildUrl before it is handed to
                // WebViewActivity as "url".
                param.put("url", AppPaths.buildUrl(url));
                jump(WebViewActivity.class, param);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes the ClickableSpan's default underline. The colour comes from the
                // separate ForegroundColorSpan.
                ds.setUnderlineText(false);
            }
        };
        // Offsets 6 to 16 (end exclusive) cover 《公估在线隐私协议》 including both marks, so only the title
        // is clickable and coloured.
        protocolText.setSpan(privacyAgreement, 6, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue_1863FC)), 6, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyDialog.setContent(protocolText);
        privacyDialog.setCallback(new ProtocolDialog.ProtocolCallback() {
            @Override
            public void cancel() {
                // Declining stores no version, so the dialog shows again on the next launch.
                finish();
            }

            @Override
            public void confirm() {
                // Storing the version before moving on makes isProtocolConfirmed return true on
                // later launches of this same version.
                PrefsHelper.getInstance().putString("oldVersion", appVersion);
                goToMainScreen();
            }
        });
        privacyDialog.show();
    }
}
