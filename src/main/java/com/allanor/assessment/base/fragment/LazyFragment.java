/*
 * Runs a ViewPager page's hooks from its visibility, not from its lifecycle alone.
 * setUserVisibleHint, onResume, onPause and onDestroyView all report to updateShown, which keeps
 * the shown flag. updateShown fires the show hooks or the hide hook only when that flag actually
 * changes. No event counts until onCreateView has set viewCreated. A hint that arrives before the
 * view exists is therefore picked up later by onResume. onCreate, onStop and view creation call
 * their hooks directly, without the shown check.
 */
package com.allanor.assessment.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.ParamMap;

import com.allanor.assessment.base.BaseActivity;
import com.allanor.assessment.base.BaseFragment;

/**
 * Fragment for the pages of a ViewPager driven by FragmentPagerAdapter. The adapter marks the
 * current page with setUserVisibleHint(true); a page counts as shown while that hint is set, its
 * view exists and it is resumed.
 *
 * Two sets of hooks, all optional:
 * - onInitView when the view is created, onLazyLoad the first time the page is shown, onResumeLazy
 *   every time it is shown, onReleaseView when the view goes away; clicks go to onClick;
 * - initView/initData/initListener when the view is created, onCreateHook in onCreate,
 *   onResumeHook every time the page is shown, onPauseHook every time it is hidden, onStopHook
 *   in onStop, onReleaseHook when the view goes away; clicks go to onViewClick.
 */
public abstract class LazyFragment extends BaseFragment<BaseActivity> {

    /**
     * Set in onAttach from the attaching context.
     */
    public Context context;
    /**
     * Stays null when the host context is not a BaseActivity.
     */
    public BaseActivity mActivity;

    /**
     * True from the end of onCreateView until onDestroyView. While false, updateShown ignores
     * every visibility change.
     */
    private boolean viewCreated;
    /**
     * Only ever set to true and never cleared, so onLazyLoad runs at most once per fragment
     * instance, even if the view is destroyed and rebuilt.
     */
    private boolean lazyLoaded;
    /**
     * Last state passed through updateShown. The show hooks and the hide hook fire only when this
     * changes.
     */
    private boolean shown;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof BaseActivity) {
            mActivity = (BaseActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateHook(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // BaseFragment inflates the @Layout view and runs initView and initData.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initListener();
        // Set after initListener, so no show hook can run before the listeners exist.
        viewCreated = true;
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Combined with isResumed because the adapter may set the hint while the page is not yet
        // resumed. onResume then supplies the missing show.
        updateShown(isVisibleToUser && isResumed());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a page that was marked visible before its view existed or before it resumed.
        updateShown(getUserVisibleHint());
    }

    @Override
    public void onPause() {
        // Called before super.onPause so onPauseHook runs while the fragment still counts as
        // resumed.
        updateShown(false);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        onStopHook();
    }

    @Override
    public void onDestroyView() {
        // Must come before viewCreated is cleared, because updateShown returns early once
        // viewCreated is false and onPauseHook would then never run for a shown page.
        updateShown(false);
        viewCreated = false;
        onReleaseView();
        onReleaseHook();
        super.onDestroyView();
    }

    private void updateShown(boolean nowShown) {
        // Example: onResume followed by setUserVisibleHint(true) both pass true, and the second
        // call returns here, so the show hooks fire once.
        if (!viewCreated || nowShown == shown) {
            return;
        }
        shown = nowShown;
        if (nowShown) {
            // onLazyLoad fires before onResumeLazy and onResumeHook on the first show.
            if (!lazyLoaded) {
                lazyLoaded = true;
                onLazyLoad();
            }
            onResumeLazy();
            onResumeHook();
        } else {
            onPauseHook();
        }
    }

    /** Runs onInitView; pages using initView themselves override this. */
    @Override
    public void initView() {
        // BaseFragment calls initView during onCreateView, so onInitView runs once per created
        // view.
        onInitView();
    }

    @Override
    public void initData() {
        // 默认无数据初始化，子类按需重写
    }

    @Override
    public void onViewClick(View view) {
        // 默认不处理点击，子类重写onViewClick或onClick
    }

    /**
     * Called at the end of onCreateView, after BaseFragment's initView and initData.
     */
    public void initListener() {
    }

    public void onInitView() {
    }

    public void onLazyLoad() {
    }

    public void onResumeLazy() {
    }

    public void onReleaseView() {
    }

    public void onCreateHook(Bundle savedInstanceState) {
    }

    public void onResumeHook() {
    }

    public void onPauseHook() {
    }

    public void onStopHook() {
    }

    public void onReleaseHook() {
    }

    /** Finds a view; with bind true its clicks go to onClick. */
    public final <T extends View> T bindClick(@IdRes int id, boolean bind) {
        return findViewAndBind(id, bind);
    }

    /**
     * Same behaviour as bindClick.
     */
    public final <T extends View> T findViewWithClick(@IdRes int id, boolean bind) {
        return findViewAndBind(id, bind);
    }

    public void openActivity(Class<?> cls) {
        jumpTo(cls);
    }

    public void openActivity(Class<?> cls, ParamMap params) {
        jumpToWithParams(cls, params);
    }
}
