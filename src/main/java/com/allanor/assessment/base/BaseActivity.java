package com.allanor.assessment.base;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import app.account.UserSession;
import app.dialog.IosAlertDialog;
import app.dialog.LoadingDialog;
import app.net.AppPaths;
import app.net.HttpClient;
import app.net.SimpleCallback;
import app.ui.bar.BarFlag;
import app.ui.bar.StatusBarHelper;
import app.util.ActivityStack;
import app.util.CommonUtils;
import app.util.ParamMap;
import app.util.PermissionManager;
import app.util.ScreenUtils;
import app.util.StringUtils;
import app.web.SuccessCallback;

import com.alibaba.fastjson.JSON;
import com.allanor.assessment.R;
import com.allanor.assessment.base.interfaces.Layout;
import com.allanor.assessment.base.interfaces.StartBar;
import com.allanor.assessment.bean.user.CheckSign;
import com.allanor.assessment.utils.swipeback.SwipeBackActivity;
import com.allanor.assessment.web.WebViewActivity;

import java.util.Map;

/**
 * Base of every screen. onCreate sets the @Layout view, applies the status bar unless
 * {@code @StartBar(false)}, then runs initViews, initData with the parameters that jump passed,
 * and setEvents.
 *
 * The title bar, when a layout has one, is the view nav_bar holding nav_title (text),
 * nav_left_img (back) and nav_right_button.
 */
public abstract class BaseActivity extends SwipeBackActivity {

    /** Intent extra that carries the ParamMap given to jump. */
    public static final String EXTRA_PARAMS = "paramMap";
    public static final int REQUEST_CAMERA = 101;
    public static final int REQUEST_CALL_PHONE = 102;

    public BaseActivity me;
    public StatusBarHelper mImmersionBar;
    public LoadingDialog loadingDialog;

    private final View.OnClickListener viewClickListener = v -> onViewClick(v);

    public abstract void initViews();

    public abstract void initData(ParamMap params);

    public abstract void setEvents();

    public abstract void onViewClick(View view);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = this;
        ActivityStack.getInstance().addActivity(this);

        Layout layout = getClass().getAnnotation(Layout.class);
        if (layout == null || layout.value() == -1) {
            throw new IllegalStateException("请在Activity的Class上注解：@Layout(你的layout资源id)");
        }
        setContentView(layout.value());

        StartBar startBar = getClass().getAnnotation(StartBar.class);
        if (startBar == null || startBar.value()) {
            initImmersionBar();
        }
        // The back arrow goes back unless the screen binds it to onViewClick itself.
        View back = findViewById(R.id.nav_left_img);
        if (back != null) {
            back.setOnClickListener(v -> onBackPressed());
        }

        initViews();
        initData(readParams(getIntent()));
        setEvents();
    }

    /** The ParamMap that jump put in the intent, or an empty one. */
    private static ParamMap readParams(Intent intent) {
        ParamMap params = new ParamMap();
        Object extra = intent == null ? null : intent.getSerializableExtra(EXTRA_PARAMS);
        // A map that went through a Parcel comes back as a plain HashMap.
        if (extra instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) extra).entrySet()) {
                params.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        return params;
    }

    @Override
    public void onDestroy() {
        dialogLoadingDismiss();
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public <T extends View> T findLayoutId(@IdRes int id) {
        return findLayoutId(id, false);
    }

    /** With bindClick the view's clicks go to onViewClick. */
    @SuppressWarnings("unchecked")
    public <T extends View> T findLayoutId(@IdRes int id, boolean bindClick) {
        View view = findViewById(id);
        if (bindClick && view != null) {
            view.setOnClickListener(viewClickListener);
        }
        return (T) view;
    }

    public boolean jump(Class<?> cls) {
        return jump(cls, null);
    }

    public boolean jump(Class<?> cls, ParamMap params) {
        Intent intent = new Intent(this, cls);
        if (params != null) {
            intent.putExtra(EXTRA_PARAMS, params);
        }
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Safe from any thread. */
    public void toast(String msg) {
        runOnUiThread(() -> CommonUtils.showToast(this, msg));
    }

    public void toastS(int resId) {
        toast(getString(resId));
    }

    public void dialogLoadingShow() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dialogLoadingDismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    // ---------------------------------------------------------------- title bar

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView titleView = findViewById(R.id.nav_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setRightBtnText(String text) {
        TextView rightButton = findViewById(R.id.nav_right_button);
        if (rightButton != null) {
            rightButton.setText(text);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    public void setNavBarVisibility(int visibility) {
        View navBar = findViewById(R.id.nav_bar);
        if (navBar != null) {
            navBar.setVisibility(visibility);
        }
    }

    // ---------------------------------------------------------------- status bar

    /**
     * Content is drawn under a transparent status bar with dark icons; the title bar, if any, is
     * padded below it. Applied once; later calls keep mImmersionBar.
     */
    public void initImmersionBar() {
        if (mImmersionBar != null) {
            return;
        }
        mImmersionBar = StatusBarHelper.with(this);
        mImmersionBar.fitsSystemWindows(false)
                .statusBarDarkFont(true)
                .keyboardEnable(true)
                .apply();
        View navBar = findViewById(R.id.nav_bar);
        if (navBar != null) {
            StatusBarHelper.setTitleBar(this, navBar);
        }
    }

    /**
     * From the page: color "#RRGGBB" for the status bar (empty leaves it transparent), dark "1" or
     * "true" for dark icons, hideState 1 hides the status bar. Safe from any thread.
     */
    public void statusBarStyle(String color, String dark, int hideState) {
        runOnUiThread(() -> {
            StatusBarHelper.with(this)
                    .hideBar(hideState == 1 ? BarFlag.FLAG_HIDE_BAR : BarFlag.FLAG_SHOW_BAR)
                    .statusBarDarkFont("1".equals(dark) || "true".equalsIgnoreCase(dark))
                    .apply();
            // apply() makes the bar transparent, so the colour goes on after it.
            if (StringUtils.isNotEmpty(color)) {
                try {
                    getWindow().setStatusBarColor(Color.parseColor(color));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void statusHideBar(BarFlag flag) {
        StatusBarHelper.with(this).hideBar(flag).apply();
    }

    public int getStatusBarHeight() {
        return ScreenUtils.getStatusBarHeight(this);
    }

    // ---------------------------------------------------------------- dialogs

    /** Empty texts and colours keep the dialog's defaults. */
    public void showAlertDialog(String title, String content, String cancelText, String confirmText,
                                String cancelColor, String confirmColor, IosAlertDialog.Callback callback) {
        IosAlertDialog dialog = new IosAlertDialog(this);
        dialog.setTitle(title);
        dialog.setSubTitle(content);
        dialog.setCancelText(cancelText);
        dialog.setConfirmText(confirmText);
        dialog.setCancelTextColor(cancelColor);
        dialog.setConfirmTextColor(confirmColor);
        dialog.setCallback(callback);
        dialog.show();
    }

    // ---------------------------------------------------------------- sign

    /** result 1: signed; 2: the user has to sign; 0: the check failed (message from the server). */
    public interface CheckSignCallback {
        void onResult(int result, String message);
    }

    /** Asks the server whether the current user has signed; isSigned "01" means signed, as in userInfo. */
    public void checkSign(CheckSignCallback callback) {
        HttpClient.post(AppPaths.buildAppUrl("/app/checkSign"), new SimpleCallback() {
            @Override
            public void onSuccess(String data) {
                CheckSign sign = null;
                try {
                    sign = StringUtils.isEmpty(data) ? null : JSON.parseObject(data, CheckSign.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (sign == null) {
                    callback.onResult(0, null);
                    return;
                }
                String remark = sign.signMsg == null ? null : sign.signMsg.remark;
                boolean signed = "01".equals(sign.isSigned);
                callback.onResult(signed ? 1 : 2, remark);
            }

            @Override
            public void onFailure(String msg) {
                callback.onResult(0, msg);
            }
        });
    }

    /** Opens the sign page; from tells the page where it was opened ("home", "userCenter"). */
    public void goSign(String from) {
        ParamMap params = new ParamMap();
        params.put("url", AppPaths.buildUrl("/sign?appnavbarstatus=1&from=" + from));
        jump(WebViewActivity.class, params);
    }

    // ---------------------------------------------------------------- permissions

    /** Asks for the camera if needed; callback (may be null) runs once it is granted. */
    public void verifyCameraPermissions(Activity activity, SuccessCallback callback) {
        PermissionManager.getInstance().requestPermissions(activity, callback, REQUEST_CAMERA,
                Manifest.permission.CAMERA);
    }

    /** Calls the tel: uri once CALL_PHONE is granted. Safe from any thread. */
    public void startVerify(Uri uri) {
        runOnUiThread(() -> PermissionManager.getInstance().requestPermissions(this, () -> {
            try {
                startActivity(new Intent(Intent.ACTION_CALL, uri));
            } catch (ActivityNotFoundException e) {
                toast("无法拨打电话");
            }
        }, REQUEST_CALL_PHONE, Manifest.permission.CALL_PHONE));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionManager keeps the callback of the last request; it runs at most once.
        PermissionManager.getInstance().onRequestPermissionsResult(this, permissions, grantResults);
    }

    // ---------------------------------------------------------------- misc

    public boolean isLogin() {
        return UserSession.getInstance().isLoggedIn();
    }

    /** Closes this screen; safe from any thread. */
    public void finishActivity() {
        runOnUiThread(this::finish);
    }
}
