/*
 * Drives the home tab's HomeFragment inside a running HomeActivity against the test BackendServer,
 * and checks what its three loads put on screen: the task counts, the task-dynamic line and the
 * banners. Each test gets its screen from HomeTabsTest.openHome, which returns only after
 * myTaskCount, taskDynamic and bannerList are all set, so the views can be read at once. The pull
 * helper stands in for a finger drag. The refresh path is proven by nulling the three fields and
 * waiting until every one comes back. The last step edits the server's seed data so that the next
 * refresh returns no banners.
 */
package com.allanor.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.allanor.assessment.activity.HomeActivity;
import com.allanor.assessment.ui.HomeFragment;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.lang.reflect.Field;

import server.BackendServer;

/** The home tab: banner, task-count dots, the task-dynamic line, pull to refresh, the entries. */
public class HomeFragmentTest extends AppTest {

    /**
     * Reads the listener from SwipeRefreshLayout's private mListener field and calls it.
     * MessageTabTest uses this helper too. setRefreshing(true) first puts the layout in the
     * spinning state a real drag leaves it in, so a test can later check that the fragment turned
     * the spinner off.
     */
    static void pull(Object refreshLayout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout) refreshLayout).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refreshLayout)).onRefresh();
    }

    @Test
    public void homeTabShowsServerDataAndOpensPages() throws Exception {
        HomeActivity home = HomeTabsTest.openHome("1001", "zhangsan", "abc12345");
        // Fragment 0 of the tab adapter is the home tab; the cast fails if another page is put
        // first.
        HomeFragment index = (HomeFragment) home.tabAdapter.getFragments().get(0);
        // zhangsan: 3 new, 5 running, 1 delayed, 2 overdue, 12 done, 1 sent back.
        assertEquals("3", index.newTaskDot.getText().toString());
        assertEquals("12", index.completeTaskDot.getText().toString());
        // The rollback dot shows because this user has one task sent back; lisi, with none, gets
        // GONE in the test below.
        assertEquals(View.VISIBLE, index.rollbackTaskDot.getVisibility());
        assertEquals(View.VISIBLE, index.rollViewContainer.getVisibility());
        assertEquals("您有 3 个新分配任务，2 个任务已超期，1 个任务被回退", index.rollAdapter.firstView.getText().toString());

        // The banner's first child is taken to be its ViewPager. Three pages match the three
        // banners the seed holds.
        ViewPager pages = (ViewPager) index.banner.getChildAt(0);
        assertEquals(3, pages.getAdapter().getCount());
        // BannerImageLoader fetches the picture the server lists.
        ImageView picture = (ImageView) pages.getChildAt(0);
        // The picture arrives asynchronously, so the test waits for a BitmapDrawable before it
        // taps pages.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        ((View) pages.getAdapter().instantiateItem(pages, 1)).performClick();
        assertEquals(server.baseUrl() + "/notice?id=B2&from=native", openedUrl(home));
        // The third banner has no skipUrl: nothing opens.
        ((View) pages.getAdapter().instantiateItem(pages, 2)).performClick();
        assertNull(openedUrl(home));

        home.findViewById(R.id.task_item_four).performClick();
        assertEquals(server.baseUrl() + "/taskBench?status=0&subStatus=overtime&from=native", openedUrl(home));
        home.findViewById(R.id.tool_item_two).performClick();
        assertEquals(server.baseUrl() + "/disableList", openedUrl(home));

        // Pull to refresh asks for all three again and stops the spinner.
        index.myTaskCount = null;
        index.taskDynamic = null;
        index.bannerList = null;
        pull(index.refreshLayout);
        waitFor(() -> index.myTaskCount != null && index.taskDynamic != null && index.bannerList != null);
        assertFalse(((SwipeRefreshLayout) index.refreshLayout).isRefreshing());
        // One child in framelayout_roll after the refresh means the dynamic line was replaced, not
        // added next to the old one.
        assertEquals(1, ((ViewGroup) index.rollViewContainer.findViewById(R.id.framelayout_roll)).getChildCount());

        // The banners are taken down: a refresh leaves no old image to tap.
        Field seed = BackendServer.class.getDeclaredField("seed");
        // The server object is shared with the app under test, so clearing its seed banners
        // changes what the next refresh returns.
        seed.setAccessible(true);
        ((JSONObject) seed.get(server)).getJSONArray("banners").clear();
        pull(index.refreshLayout);
        waitFor(() -> index.bannerList.isEmpty());
        // A pager count of 0 leaves no page from the earlier banner list to tap.
        assertEquals(0, ((ViewPager) index.banner.getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void zeroCountsHideTheirDots() {
        HomeActivity home = HomeTabsTest.openHome("1001", "lisi", "lisi2024a");
        HomeFragment index = (HomeFragment) home.tabAdapter.getFragments().get(0);
        // lisi: 1 new, 0 running, 4 done.
        assertEquals(View.VISIBLE, index.newTaskDot.getVisibility());
        // Zero running tasks hides the process dot rather than showing "0".
        assertEquals(View.GONE, index.processTaskDot.getVisibility());
        assertEquals(View.GONE, index.rollbackTaskDot.getVisibility());
        assertEquals("4", index.completeTaskDot.getText().toString());
        assertTrue(index.rollAdapter.firstView.getText().toString().contains("0 个任务被回退"));
    }
}
