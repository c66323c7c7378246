/*
 * Base fragment that builds its view from a layout chosen by the @Layout annotation or
 * getLayoutId, then uses reflection to fill @BindView and @BindViews fields and wire @OnClick
 * methods before handing over to the subclass's initView and initData. Showing is driven by flags:
 * show() marks the fragment pending, and the next onResume fires onFirstShow once, reports
 * visibility, and delivers parameters and a pending result callback taken from ParamCache under
 * the concrete class name. onHide clears those parameters. An optional LifecycleCallback mirrors
 * create, resume, pause and destroy.
 */
package com.allanor.assessment.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.callback.LifecycleCallback;
import app.util.ParamCache;
import app.util.ParamCallback;
import app.util.ParamMap;
import app.ui.bar.StatusBarHelper;

import com.allanor.assessment.R;
import com.allanor.assessment.base.interfaces.BindView;
import com.allanor.assessment.base.interfaces.BindViews;
import com.allanor.assessment.base.interfaces.Layout;
import com.allanor.assessment.base.interfaces.OnClick;
import com.allanor.assessment.base.interfaces.StartBar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * ME ties the activity field to the host activity type, so subclasses can call its methods without
 * casting.
 */
public abstract class BaseFragment<ME extends BaseActivity> extends Fragment implements View.OnClickListener{
    public BaseFragment self;
    public ME activity;
    public int layoutId = -1;
    public View rootView;
    public LayoutInflater layoutInflater;
    public Bundle savedState;
    public boolean firstLoad;
    /**
     * Set by show() and cleared by onHide; onResume calls onVisibilityChanged only while it is
     * true.
     */
    public boolean needsRefresh = false;
    public ViewGroup container;
    public StatusBarHelper immersionBar;

    public int titleRes = -1;//标题默认资源文件为空

    @Override
    @Deprecated
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ME is erased to BaseActivity, so at runtime this cast checks only that the host is a
        // BaseActivity.
        this.activity = (ME) getActivity();
        this.self = this;
        this.layoutInflater = inflater;
        this.savedState = savedInstanceState;
        this.container = container;
        try {
            Layout annotation = getClass().getAnnotation(Layout.class);
            int id;
            // The annotation wins over getLayoutId. An annotation value of -1 throws, and the
            // exception is caught and printed, so layoutId keeps its earlier value.
            if (annotation == null) {
                id = getLayoutId();
            } else {
                int resId = annotation.value();
                if(resId == -1){
                    throw new Exception("请在您的Fragment的Class上注解：@Layout(你的layout资源id)");
                }
                id = resId;
            }
            layoutId = id;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An existing rootView, such as one given through setRootView or kept from an earlier
        // creation, is reused rather than inflated again. attachToRoot is false because the
        // fragment manager attaches the returned view.
        if(rootView == null){
            rootView = LayoutInflater.from(getActivity()).inflate(layoutId, container, false);
        }

        if(lifecycleListener != null){
            lifecycleListener.onCreate();
        }

        // Binding needs the inflated rootView, and initView comes after binding so the annotated
        // fields are already filled.
        readStartBarAnnotation(savedInstanceState);
        setBackButton();
        bindAnnotatedViews();
        initView();
        initData();
        return rootView;
    }

    public final void setBackButton() {
        View backButton = findView(R.id.back);
        // The back button is optional; a layout without R.id.back gets no handler.
        if(backButton != null){
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void onViewClick(View view);

    /**
     * 读取StartBar注解，需要时初始化沉浸式状态栏
     */
    public void readStartBarAnnotation(Bundle savedInstanceState) {
        StartBar startBarAnnotation = getClass().getAnnotation(StartBar.class);
        // The annotation overrides useStatusBar. Without it, the field keeps its current value,
        // false unless a subclass set it.
        if (startBarAnnotation != null) {
            useStatusBar = startBarAnnotation.value();
        }

        if(useStatusBar) {
            setupImmersionBar(true);
        }
    }

    /**
     * 查找View
     *
     * @param id   控件的id
     * @param <VT> View类型
     * @return 转型后的View对象
     */
    public final <VT extends View> VT findView( @IdRes int id) {
        return findViewAndBind(id, false);
    }

    /**
     * Requires rootView, so call this only after onCreateView has run. With needBind false a null
     * result is returned as is. With needBind true a found view routes its clicks to onViewClick
     * through onClick.
     */
    public final <VT extends View> VT findViewAndBind(@IdRes int id, boolean needBind) {
        View view = rootView.findViewById(id);
        if (!needBind) {
            return (VT) view;
        }
        if (view == null) {
            return null;
        }
        view.setOnClickListener(this);
        return (VT) view;
    }

    public View getRootView(){
        return rootView;
    }

    /**
     * 实现该方法以指定此Fragment的布局
     * @deprecated 使用注解 @{@link com.allanor.assessment.base.interfaces.Layout}代替
     */
    @Deprecated
    public int getLayoutId(){
        return this.layoutId;
    }

    /**
     * loaded flips to true once, on the first qualifying onResume. pendingShow is set by show()
     * and reset at the end of every onResume.
     */
    public boolean loaded = false;
    public boolean pendingShow = false;

    public void show(){
        pendingShow = true;
        needsRefresh = true;
        // If no view exists yet, the flags wait for the next system onResume.
        if(rootView != null){ this.onResume(); }
    }

    /**
     * 绑定所有通过注解的控件
     */
    public void bindAnnotatedViews() {
        try {
            // Only fields declared on the concrete class are scanned, not inherited ones. Because
            // the try wraps the whole loop, one failing field stops binding for the fields after
            // it.
            for (Field f : getClass().getDeclaredFields()) {
                if (f.isAnnotationPresent(BindView.class)) {
                    BindView anno = f.getAnnotation(BindView.class);
                    if (anno == null || anno.value() == 0) {
                        continue;
                    }
                    f.setAccessible(true);
                    // The field is set to null when the id is not in the layout.
                    f.set(self, self.findView(anno.value()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            for (Field f : getClass().getDeclaredFields()) {
                if (f.isAnnotationPresent(BindViews.class)) {
                    BindViews anno = f.getAnnotation(BindViews.class);
                    if (anno == null || anno.value().length == 0) {
                        continue;
                    }
                    // The list follows the order of the annotation's ids, with a null entry for
                    // each id not found.
                    List<View> bindViews = new ArrayList<>();
                    int[] ids = anno.value();
                    for (int id : ids) {
                        bindViews.add(findView(id));
                    }
                    f.setAccessible(true);
                    f.set(self, bindViews);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Only methods declared on the concrete class are scanned.
            for (final Method method: getClass().getDeclaredMethods()) {
                if (method.isAnnotationPresent(OnClick.class)) {
                    OnClick anno = method.getAnnotation(OnClick.class);
                    if (anno == null || anno.value() == 0) {
                        continue;
                    }
                    // An id not found in the layout is skipped; the remaining @OnClick methods
                    // are still bound.
                    View bindView = findView(anno.value());
                    if (bindView == null) {
                        continue;
                    }
                    bindView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Any failure of the one-argument call, including one thrown by the
                            // method itself, leads to a no-argument retry. If that fails too, the
                            // first failure is printed.
                            try {
                                //先以有参的方式执行方法
                                method.invoke(self, view);
                            } catch (Exception e) {
                                try {
                                    //再以无参的方式执行方法
                                    method.invoke(self);
                                } catch (Exception exception) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean jumpTo(Class<?> clazz) {
        return activity.jump(clazz);
    }

    public boolean jumpToWithParams(Class<?> clazz, ParamMap params) {
        return activity.jump(clazz, params);
    }

    public void onFirstShow(){
        //默认Fragment不做任何初始化
    }

    public void onVisibilityChanged(boolean isVisible){
    }

    public void onHide(){
        //Fragment隐藏的时候就清空原来的参数
        needsRefresh = false;
        // Removing the cached params keeps a later show() from delivering stale ones.
        ParamCache.getInstance().removeFromCache(getClass().getName());
    }

    @Override
    @Deprecated
    public void onResume() {
        super.onResume();
        // 视图已创建后的首次显示只回调一次onFirstShow
        if(pendingShow && rootView != null && !loaded){
            loaded = true;
            onFirstShow();
        }

        if(loaded){
            if(needsRefresh){
                onVisibilityChanged(pendingShow);
            }
            if(pendingShow){
                // The cache key is the class name, so instances of the same class share these
                // params. They are not removed here, so each show() delivers them again until
                // onHide.
                ParamMap params = ParamCache.getInstance().getFromCache(getClass().getName());
                if(params != null){
                    onReceiveParams(params);
                }
                if(pendingCallback != null){
                    // The callback fires at most once and receives an empty ParamMap rather than
                    // null.
                    ParamMap callBackParams = ParamCache.getInstance().getFromSecondaryCache(getClass().getName());
                    if(callBackParams == null){
                        callBackParams = new ParamMap();
                    }
                    pendingCallback.onResult(callBackParams);
                    pendingCallback = null;
                }
            }
        }

        // Resetting here limits param and callback delivery to resumes that follow a show().
        pendingShow = false;

        if(lifecycleListener != null){
            lifecycleListener.onResume();
        }
    }

    public void onReceiveParams(ParamMap params){
        //默认不接受任何参数，如果子类Fragmant需要参数 只要重载此参数，然后取次参数来解析你想要的参数
    }

    public void setRootView(View view){
        rootView = view;
    }

    @Override
    public void onClick(View view) {
        onViewClick(view);
    }

    public boolean useStatusBar = false;

    public void setupImmersionBar(boolean defaultLight) {
        immersionBar = StatusBarHelper.with(this);

        View titleBar = null;
        try {
            // The guard means a failed lookup only skips the title-bar adjustment, not the
            // status-bar setup below.
            titleBar = findView(R.id.top_orview);
        } catch (Exception e) {
            e.printStackTrace();
        }
        immersionBar.fitsSystemWindows(false)
                .statusBarDarkFont(false)
                .keyboardEnable(true)
                .navigationBarEnable(false)
                .addTag("PicAndColor").init();
        if (titleBar != null) {
            StatusBarHelper.setTitleBar(activity, titleBar);
        }
    }

    public void showToast(Object text){
        // Null is ignored; any other object is shown through its toString.
        if(text == null){
            return;
        }
        activity.toast(text.toString());
    }

    /**
     * Its onCreate is fired from onCreateView after inflation, not from Fragment.onCreate. In
     * pause and destroy it is notified before super, in resume after.
     */
    public LifecycleCallback lifecycleListener;

    @Override
    public void onPause() {
        if(lifecycleListener != null){
            lifecycleListener.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(this.lifecycleListener != null){
            this.lifecycleListener.onDestroy();
        }
        super.onDestroy();
    }

    public boolean isFirstLoad(){
        return firstLoad;
    }

    /**
     * Consumed and cleared by the first onResume that follows show().
     */
    public ParamCallback pendingCallback;
}
