/*
 * Builds the home tab: a banner carousel, six task-count badges, a one-line task news marquee and
 * shortcut tiles that open web pages. onInitView looks up the views and loads the banners,
 * onLazyLoad loads the counts and the news, and a pull to refresh reloads all three. Each load
 * posts to a server path and parses the JSON reply with fastjson into a field (bannerList,
 * myTaskCount or taskDynamic). A bind method or the banner then pushes that field into the views.
 * Tile and banner taps pass a URL in a ParamMap to WebViewActivity.
 */
package com.allanor.assessment.ui;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.util.BannerImageLoader;
import app.util.ListUtils;
import app.util.ParamMap;
import app.util.StringUtils;
import app.net.AppPaths;
import app.net.HttpClient;
import app.net.SimpleCallback;
import app.widget.MarqueeView;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.allanor.assessment.R;
import com.allanor.assessment.base.fragment.LazyFragment;
import com.allanor.assessment.base.interfaces.Layout;
import com.allanor.assessment.bean.data.HomeBannerBean;
import com.allanor.assessment.bean.data.HomeMyTaskCountBean;
import com.allanor.assessment.bean.data.TaskDynamicBean;
import com.allanor.assessment.bean.eventbus.TabbarOpenPosition;
import com.allanor.assessment.web.WebViewActivity;
import com.youth.banner.Banner;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 首页界面
 */
@Layout(R.layout.index_fragment_layout)
public class HomeFragment extends LazyFragment {

    public Banner banner;     // 广告轮播图组件
    /**
     * onBannerClick reads this field at tap time, so the index the banner reports is looked up in
     * the list that the last non-empty reply stored.
     */
    public List<HomeBannerBean> bannerList;   // 轮播图数据列表，点击事件中所需响应URL地址

    /**
     * Only loadTaskCounts finishes the refresh, so the spinner stops when the count request
     * returns, even if the banner and news requests are still running.
     */
    public RefreshLayout refreshLayout;  // 下拉刷新组件

    /**
     * Each badge is set by setDotCount from the HomeMyTaskCountBean field with the same prefix,
     * such as newTask for newTaskDot.
     */
    public RedDotTextView newTaskDot;
    public RedDotTextView processTaskDot;
    public RedDotTextView delayTaskDot;
    public RedDotTextView timeoutTaskDot;
    public RedDotTextView completeTaskDot;
    public RedDotTextView rollbackTaskDot;
    /**
     * bindTaskCounts hides this view whenever a count reply arrives, and nothing in this class
     * shows it again.
     */
    public TextView taskHeadValue;  // 任务总数

    /**
     * bindTaskDynamic builds a new MarqueeView on every call, and it looks up the container once,
     * on its first call.
     */
    public MarqueeView rollAdapter;
    public View rollViewContainer;

    /**
     * Both fields hold the last parsed reply and are overwritten only on a non-empty success, so
     * an empty or failed reply leaves the earlier values on screen.
     */
    public HomeMyTaskCountBean myTaskCount;
    public TaskDynamicBean taskDynamic;

    /**
     * Runs the three loads again and ignores its argument; the refreshLayout field is finished
     * later by the loadTaskCounts callback.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        loadBanners();
        loadTaskCounts();
        loadTaskDynamic();
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    /**
     * Banners are left out here because onInitView already loads them, so the first display sends
     * three requests in all.
     */
    @Override
    public void onLazyLoad() {
        loadTaskCounts();
        loadTaskDynamic();
        // Posts a TabbarOpenPosition for index 0 on the EventBus.
        EventBus.getDefault().post(new TabbarOpenPosition(0));
    }

    /**
     * A null taskDynamic, meaning no reply yet, also hides the container, as does a reply whose
     * taskDynamic string is empty.
     */
    public final void bindTaskDynamic() {
        if (rollViewContainer == null) {
            rollViewContainer = findView(R.id.roll_view_super);
        }
        if (taskDynamic != null && !StringUtils.isEmpty(taskDynamic.taskDynamic)) {
            rollViewContainer.setVisibility(View.VISIBLE);
            List<String> marqueeLines = new ArrayList<>();
            marqueeLines.add(taskDynamic.taskDynamic);
            // Every call replaces the MarqueeView in framelayout_roll with a new one holding one line.
            rollAdapter = new MarqueeView(context);
            rollAdapter.setmList(marqueeLines);
            FrameLayout tmpView = rollViewContainer.findViewById(R.id.framelayout_roll);
            tmpView.removeAllViews();
            tmpView.addView(rollAdapter);
        } else {
            rollViewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while myTaskCount is null, so each badge keeps its layout state until the first
     * reply arrives.
     */
    public final void bindTaskCounts() {
        if (myTaskCount != null) {
            setDotCount(newTaskDot, myTaskCount.newTask);
            setDotCount(processTaskDot, myTaskCount.processTask);
            setDotCount(delayTaskDot, myTaskCount.delayTask);
            setDotCount(timeoutTaskDot, myTaskCount.timeoutTask);
            setDotCount(completeTaskDot, myTaskCount.completeTask);
            setDotCount(rollbackTaskDot, myTaskCount.rollbackTask);
            taskHeadValue.setVisibility(View.GONE);
        }
    }

    /**
     * A failed request is ignored, so the banner keeps the images it already showed.
     */
    public final void loadBanners() {
        HttpClient.post(AppPaths.buildAppUrl("/home/slider"), new SimpleCallback() {
            @Override
            public void onSuccess(String data) {
                if (StringUtils.isNotEmpty(data)) {
                    bannerList = JSON.parseArray(data, HomeBannerBean.class);
                    // An empty list also empties the banner, so no image from an earlier load
                    // stays to be tapped, and changes its background.
                    if (ListUtils.isEmpty(bannerList)) {
                        banner.setImages(bannerList);
                        banner.start();
                        banner.setBackground(ContextCompat.getDrawable(context, R.drawable.white_four_border_shape));
                    } else {
                        banner.setImages(bannerList);    //设置图片集合
                        banner.start();
                        // The tap listener is only set in this branch, and onBannerClick indexes
                        // bannerList, so the index must fall within the list stored last.
                        banner.setOnBannerListener(index -> onBannerClick(index));
                    }
                }
            }

            @Override
            public void onFailure(String message) {

            }

            // A banner with an empty skipUrl does nothing when tapped. Otherwise skipUrl goes to
            // the web page as is, without the AppPaths.buildUrl step that onClick uses.
            private void onBannerClick(int index) {
                HomeBannerBean selectedBanner = bannerList.get(index);
                if (StringUtils.isNotEmpty(selectedBanner.skipUrl)) {
                    ParamMap paramMap = new ParamMap();
                    paramMap.put("url", selectedBanner.skipUrl);
                    openActivity(WebViewActivity.class, paramMap);
                }
            }
        });
    }

    public final void loadTaskCounts() {
        HttpClient.post(AppPaths.buildAppUrl("/home/myTaskCount"), new SimpleCallback() {
            @Override
            public void onSuccess(String data) {
                // refreshLayout.finishRefresh() runs on success and on failure, and before the data check, so
                // it also runs on an empty response.
                refreshLayout.finishRefresh();
                if (StringUtils.isNotEmpty(data)) {
                    myTaskCount = JSON.parseObject(data, HomeMyTaskCountBean.class);
                    bindTaskCounts();
                }
            }

            @Override
            public void onFailure(String message) {
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Unlike the banner and count loads, a failure here is shown to the user as a toast.
     */
    public final void loadTaskDynamic() {
        HttpClient.post(AppPaths.buildAppUrl("/home/taskDynamic"), new SimpleCallback() {
            @Override
            public void onSuccess(String data) {
                if (StringUtils.isNotEmpty(data)) {
                    taskDynamic = JSON.parseObject(data, TaskDynamicBean.class);
                    bindTaskDynamic();
                }
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    /**
     * A null, zero or negative count hides the badge and leaves its text alone. For example, 5
     * sets the text "5" and shows the badge, while 0 sets it to GONE and keeps the old text
     * underneath.
     */
    public final void setDotCount(RedDotTextView textView, Integer dotCount) {
        int visibility = View.GONE;
        if (dotCount != null && dotCount > 0) {
            visibility = View.VISIBLE;
            textView.setText(String.valueOf(dotCount));
        }
        textView.setVisibility(visibility);
    }

    /**
     * Must run before any load callback fires, because those callbacks use banner, refreshLayout
     * and the badge views assigned here.
     */
    @Override
    public void onInitView() {
        banner = findView(R.id.banner);
        // 设置样式和图片加载器
        banner.setBannerStyle(1);
        banner.setImageLoader(new BannerImageLoader());
        banner.isAutoPlay(true);
        banner.setDelayTime(3000);

        refreshLayout = findView(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));

        // Each of the six task tiles and four tool tiles is routed to onClick, which chooses a
        // path from the view id.
        bindClick(R.id.task_item_one, true);
        bindClick(R.id.task_item_two, true);
        bindClick(R.id.task_item_three, true);
        bindClick(R.id.task_item_four, true);
        bindClick(R.id.task_item_five, true);
        bindClick(R.id.task_item_six, true);
        bindClick(R.id.tool_item_one, true);
        bindClick(R.id.tool_item_two, true);
        bindClick(R.id.tool_item_three, true);
        bindClick(R.id.tool_item_four, true);

        newTaskDot = findView(R.id.task_item_one_reddot);
        processTaskDot = findView(R.id.task_item_two_reddot);
        delayTaskDot = findView(R.id.task_item_three_reddot);
        timeoutTaskDot = findView(R.id.task_item_four_reddot);
        completeTaskDot = findView(R.id.task_item_five_reddot);
        rollbackTaskDot = findView(R.id.task_item_six_reddot);
        taskHeadValue = findView(R.id.task_head_value);

        // The banners load here, while the counts and the news wait for onLazyLoad.
        loadBanners();
    }

    @Override
    public void onClick(View view) {
        // task_item_five has no case, so it falls to default and opens nothing. Every listed id
        // gets a relative path passed through AppPaths.buildUrl; for example, task_item_two gives
        // /taskBench?status=0&subStatus=running&from=native.
        int id = view.getId();
        ParamMap map = new ParamMap();
        String url = "";
        switch (id) {
            case R.id.task_item_one:  // 新分配
                url = "/taskBench?status=0&subStatus=newTask&from=native";
                break;
            case R.id.task_item_two: // 进行中
                url = "/taskBench?status=0&subStatus=running&from=native";
                break;
            case R.id.task_item_three: // 延期中
                url = "/taskBench?status=0&subStatus=delaying&from=native";
                break;
            case R.id.task_item_four: // 超期未完成
                url = "/taskBench?status=0&subStatus=overtime&from=native";
                break;
            case R.id.task_item_six: // 已回退
                url = "/taskBench?status=0&subStatus=sendBack&from=native";
                break;
            case R.id.tool_item_one:
                url = "/clause";
                break;
            case R.id.tool_item_two:
                url = "/disableList";
                break;
            case R.id.tool_item_three:
                url = "/insuranceList";
                break;
            case R.id.tool_item_four:
                url = "/job";
                break;
            default:
                return;
        }
        map.put("url", AppPaths.buildUrl(url));
        openActivity(WebViewActivity.class, map);
    }

    @Override
    public void onReleaseView() {

    }
}
