/*
 * Hosts the app's main screen: five tabs whose indicator is bound to a non-swipeable pager through
 * IndicatorPagerBinder, with pages supplied by MainTabAdapter. tabSelectListener routes taps. Tabs
 * 0, 1 and 3 switch pages, tab 2 opens a web page and snaps back, and tab 4 switches only when
 * logged in. The activity registers on EventBus in initData and unregisters in onDestroy. Its
 * subscribers rebuild the adapter, jump to a tab, update a tab's red-dot badge, open a web page,
 * or finish and go to login. applyStatusBarStyle keeps the status bar in step with the shown tab.
 */
package com.allanor.assessment.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.AppPaths;
import app.ui.bar.StatusBarHelper;
import app.util.CommonUtils;
import app.util.ParamMap;
import app.util.PermissionManager;
import app.widget.indicator.IndicatorPagerBinder;
import app.widget.indicator.TabIndicator;
import app.widget.indicator.transition.ColorTransitionListener;

import com.allanor.assessment.R;
import com.allanor.assessment.activity.login.LoginActivity;
import com.allanor.assessment.base.BaseWebActivity;
import com.allanor.assessment.base.interfaces.Layout;
import com.allanor.assessment.base.interfaces.StartBar;
import com.allanor.assessment.bean.eventbus.ChangeCompanySuccess;
import com.allanor.assessment.bean.eventbus.LoginSuccess;
import com.allanor.assessment.bean.eventbus.OpenTaskTabEvent;
import com.allanor.assessment.bean.eventbus.QuitLoginSuccess;
import com.allanor.assessment.bean.eventbus.TabbarOpenPosition;
import com.allanor.assessment.bean.eventbus.TabbarRedDotEvent;
import com.allanor.assessment.ui.HomeFragment;
import com.allanor.assessment.ui.MessageFragment;
import com.allanor.assessment.ui.MyFragment;
import com.allanor.assessment.ui.RedDotTextView;
import com.allanor.assessment.ui.WebViewFragment;
import com.allanor.assessment.view.indicator.FixedIndicatorView;
import com.allanor.assessment.view.viewpager.SViewPager;
import com.allanor.assessment.web.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Layout(R.layout.activity_home)
@StartBar(true)
public class HomeActivity extends BaseWebActivity {

    public FixedIndicatorView tabIndicator;
    /**
     * Null until initViews runs; the event handlers check it before touching tabs.
     */
    public IndicatorPagerBinder tabController;
    public MainTabAdapter tabAdapter;
    /**
     * Starts at 0, so the first back press always shows the exit toast.
     */
    public long lastBackPressTime;

    @Override
    public void initData(ParamMap params) {
        // Subscriber methods below run on the main thread. This registration is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initViews() {
        // These settings match case 0 of applyStatusBarStyle, because tab 0 is shown first.
        initImmersionBar();
        mImmersionBar.fitsSystemWindows(false)
                .fullScreen(false)
                .keyboardEnable(true)
                .statusBarDarkFont(false)
                .navigationBarDarkIcon(false)
                .apply();

        video_fullView = findLayoutId(R.id.video_fullView);
        SViewPager viewPager = findLayoutId(R.id.tabmain_viewPager);
        tabIndicator = findLayoutId(R.id.tabmain_indicator);
        tabIndicator.setOnTransitionListener(new ColorTransitionListener()
                .setColors(ContextCompat.getColor(me, R.color.blue_0061FE), ContextCompat.getColor(me, R.color.gray_333)));

        // The binder needs the adapter before the select listener is attached and before any
        // setCurrentItem call.
        tabController = new IndicatorPagerBinder(tabIndicator, viewPager);
        tabAdapter = new MainTabAdapter(getSupportFragmentManager());
        tabController.setAdapter(tabAdapter);

        tabIndicator.setOnItemSelectListener(tabSelectListener);
        // With swiping off, pages change only through setCurrentItem calls, so the tab 2 and tab 4
        // rules in tabSelectListener cannot be skipped by a swipe.
        viewPager.setCanScroll(false);      // 禁左右滑动
        // A limit of 5 keeps all five pages alive rather than recreating them when switching.
        viewPager.setOffscreenPageLimit(5); // 前后缓存页数

        PermissionManager.getInstance().requestPermissions(me, null, 6, PermissionManager.storagePermissions);
    }

    @Override
    public void setEvents() {
    }

    @Override
    public void onViewClick(View v) {
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms shows the toast and records the time. A press at 11500 ms
        // (1500 ≤ 2000) finishes the activity. A press at 12500 ms instead would show the toast
        // again and reset the timer.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            CommonUtils.showToast(this, getString(R.string.exit_app));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            try {
                // Clears the exit toast so it does not linger after the activity closes.
                CommonUtils.cancelToast();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeCompanySuccess(ChangeCompanySuccess event) {
        if (tabController != null) {
            // A new adapter builds new fragment instances, so every page reloads for the changed
            // company. The current tab is kept, unlike after login.
            tabAdapter = new MainTabAdapter(getSupportFragmentManager());
            tabController.setAdapter(tabAdapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccess event) {
        if (tabController != null) {
            tabAdapter = new MainTabAdapter(getSupportFragmentManager());
            tabController.setAdapter(tabAdapter);
            // After login the screen also returns to tab 0 and applies tab 0's status-bar style.
            tabController.setCurrentItem(0, false);
            applyStatusBarStyle(0);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenTaskTabEvent(OpenTaskTabEvent event) {
        if (event == null) {
            return;
        }

        if (tabController != null) {
            // Tab 2 has only a placeholder page: as a tap on it does, the URL opens in a
            // WebViewActivity and the current tab stays.
            ParamMap param = new ParamMap();
            param.put("url", event.url);
            jump(WebViewActivity.class, param);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuitLoginSuccess(QuitLoginSuccess event) {
        // 登出成功后返回登录页
        this.finish();
        // The activity is finished and the login screen is opened.
        jump(LoginActivity.class);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabbarOpenPosition(TabbarOpenPosition event) {
        if (event == null) {
            return;
        }

        // Positions outside 0–4 fall back to tab 0, so a requested position of 7 opens tab 0.
        if (event.position < 0 || event.position > 4) {
            event.position = 0;
        }

        if (tabController != null) {
            applyStatusBarStyle(event.position);
            tabController.setCurrentItem(event.position, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabbarRedDotEvent(TabbarRedDotEvent event) {
        if (event == null) {
            return;
        }

        if (tabIndicator != null) {
            try {
                // Both values are turned into ints. For example, position 1 with number 3 shows
                // "3" on tab 1, while 0 or a negative number clears and hides the badge. Any
                // exception from parsing or view lookup is swallowed and the badge is left as it
                // was.
                int position = Integer.valueOf(event.position);
                if (position < 0 || position > 4) {
                    return;
                }

                int number = Integer.valueOf(event.number);
                View tabView = tabIndicator.getItemView(position);
                // tab_reddot comes from R.layout.tabview, which getTabView inflates for every tab.
                RedDotTextView tabReddot = (RedDotTextView) tabView.findViewById(R.id.tab_reddot);
                if (number <= 0) {
                    tabReddot.setText("");
                    tabReddot.setVisibility(View.GONE);
                } else {
                    tabReddot.setText(event.number);
                    tabReddot.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }
    }

    public TabIndicator.OnItemSelectListener tabSelectListener = new TabIndicator.OnItemSelectListener() {
        @Override
        public void onItemSelected(View view, int position, int prePosition) {
            // The style is applied for the tapped tab first, then restored for the previous tab in
            // the branches that refuse the switch.
            applyStatusBarStyle(position);

            switch (position) {
                case 0:
                case 1:
                    tabController.setCurrentItem(position, false);
                    break;
                case 2: // 任务
                    // 作业工作台
                    ParamMap param = new ParamMap();
                    // Tab 2 is never shown as a page. The web page opens in its own activity and
                    // the indicator returns to the previous tab, so tapping tab 2 while on tab 1
                    // leaves tab 1 selected.
                    param.put("url",  AppPaths.buildUrl("/taskBench?status=0&subStatus=newTask&from=native"));
                    jump(WebViewActivity.class, param);
                    tabController.setCurrentItem(prePosition, false);
                    applyStatusBarStyle(prePosition);
                    break;
                case 3: // 3作业工作台
                    tabController.setCurrentItem(position, false);
                    break;
                case 4:
                    // Without a login the indicator snaps back to the previous tab and its style.
                    if (isLogin()) {
                        tabController.setCurrentItem(position, false);
                    } else {
                        tabController.setCurrentItem(prePosition, false);
                        applyStatusBarStyle(prePosition);
                    }
                    break;
            }
        }
    };

    // 按标签切换状态栏样式
    public final void applyStatusBarStyle(int position) {
        // mImmersionBar is set up in initImmersionBar during initViews, so this must not run
        // before initViews.
        StatusBarHelper statusBar;
        switch (position) {
            case 0:
                statusBar = mImmersionBar
                        .fitsSystemWindows(false)
                        .fullScreen(false)
                        .keyboardEnable(true)
                        .statusBarDarkFont(false);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                statusBar = mImmersionBar
                        .fitsSystemWindows(true)
                        .fullScreen(false)
                        .keyboardEnable(true)
                        .statusBarDarkFont(true);
                break;
            // Other positions return without calling apply, so the bar is left unchanged.
            default:
                return;
        }
        // The navigation-bar setting and apply() are shared by every handled tab.
        statusBar.navigationBarDarkIcon(false).apply();
    }

    /**
     * An inner class, so it can use the activity's getString and getApplicationContext. Index i in
     * tabTitles, tabIcons and fragments describes the same tab, in the same order as the cases in
     * tabSelectListener. getTabCount uses tabTitles.length (5), so all three must stay the same
     * length.
     */
    public class MainTabAdapter extends IndicatorPagerBinder.FragmentTabAdapter {
        public String[] tabTitles = {
                getString(R.string.title_index),
                getString(R.string.title_message),
                getString(R.string.title_task),
                getString(R.string.title_bench),
                getString(R.string.title_mine)
        };
        public int[] tabIcons = {
                R.drawable.maintab_1_selector,
                R.drawable.maintab_2_selector,
                R.drawable.maintab_3_selector,
                R.drawable.maintab_4_selector,
                R.drawable.maintab_5_selector
        };
        public LayoutInflater inflater;
        public List<Fragment> fragments = new ArrayList<>();

        public MainTabAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            // Each adapter makes its own fragments, which is what lets onChangeCompanySuccess and
            // onLoginSuccess reload every page.
            Fragment indexFrag = HomeFragment.newInstance();
            Fragment messageFrag = new MessageFragment();
            // An empty Fragment stands in for tab 2, because tabSelectListener opens that tab's
            // content in WebViewActivity instead.
            Fragment taskFrag = new Fragment();
            WebViewFragment benchFrag = WebViewFragment.newInstance(AppPaths.buildUrl("/workOffice"));
            Fragment mineFrag = new MyFragment();
            fragments.add(indexFrag);
            fragments.add(messageFrag);
            fragments.add(taskFrag);
            fragments.add(benchFrag);
            fragments.add(mineFrag);
            // The inflater uses the application context and is used only for the tab views in
            // getTabView.
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getTabCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getFragmentAt(int position) {
            return fragments.get(position);
        }

        @Override
        public View getTabView(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused, and only its text and icon are reset.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tabview, container, false);
            }

            TextView tab_text = (TextView)convertView.findViewById(R.id.tab_text);
            tab_text.setText(tabTitles[position]);
            ImageView tab_image = (ImageView)convertView.findViewById(R.id.tab_image);
            tab_image.setImageResource(tabIcons[position]);
            return convertView;
        }

        public List<Fragment> getFragments() {
            // Returns the adapter's own list, so changes made by callers affect the pages it
            // serves.
            return fragments;
        }
    }
}
