/*
 * Tests MessageFragment, the second home tab, which loads messages in pages of 20 and feeds its
 * unread count to the tab-1 badge. The seed gives zhangsan 26 messages, 8 of them unread, so page
 * 1 is full and page 2 is short, which marks the end of the list. Loads are asynchronous, so each
 * step waits on messageList, pageNum, hasUnread or the badge text. Two tests stop the server
 * partway through, then restart it on the same port and log in again before carrying on.
 */
package com.allanor.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.assessment.activity.HomeActivity;
import com.allanor.assessment.bean.data.MessageListBean;
import com.allanor.assessment.ui.MessageFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The messages tab: count and badge, pages, read marking, the rollback check, the empty state. */
public class MessageTabTest extends AppTest {

    static MessageFragment openMessages(HomeActivity home) {
        HomeTabsTest.tab(home, 1);
        MessageFragment messages = (MessageFragment) home.tabAdapter.getFragments().get(1);
        // The list and its adapter are set only after the first load, which starts when the tab is
        // shown.
        waitFor(() -> messages.messageList != null && messages.adapter != null);
        return messages;
    }

    /** Drags the list up at its end, as a finger asking for more does. */
    static void dragUpAtEnd(MessageFragment messages) {
        ListView list = messages.listView;
        // Selects the last row so the list is at its end before the drag.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View layout = (View) messages.refreshLayout;
        long t = SystemClock.uptimeMillis();
        // A down at y 400 and a move to 200 make a 200-pixel upward drag, which the refresh layout
        // reads as a request for more.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapRow(MessageFragment messages, int position) {
        messages.listView.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView badge(HomeActivity home) {
        return home.tabIndicator.getItemView(1).findViewById(R.id.tab_reddot);
    }

    @Test
    public void pagesLoadUntilAShortPage() throws Exception {
        HomeActivity home = HomeTabsTest.openHome("1001", "zhangsan", "abc12345");
        // The list loads when the tab is first shown.
        assertNull(((MessageFragment) home.tabAdapter.getFragments().get(1)).messageList);
        MessageFragment messages = openMessages(home);
        // 26 messages, 8 unread: the count is the tab-1 badge.
        waitFor(() -> messages.hasUnread);
        assertEquals("8", badge(home).getText().toString());
        assertEquals(View.VISIBLE, badge(home).getVisibility());
        assertEquals("全部已读", messages.clearText.getText().toString());
        assertEquals(20, messages.listView.getAdapter().getCount());

        dragUpAtEnd(messages);
        waitFor(() -> messages.messageList.size() == 26);
        // Page 2 brought the last 6 of 26 messages.
        assertEquals(2, messages.pageNum);
        assertEquals(26, messages.listView.getAdapter().getCount());
        // Page 2 was short: no more pages are asked for.
        dragUpAtEnd(messages);
        // A short page marks the end, so dragging again asks for nothing and pageNum stays 2.
        assertEquals(2, messages.pageNum);

        HomeFragmentTest.pull(messages.refreshLayout);
        waitFor(() -> messages.messageList.size() == 20);
        // A refresh starts again from page 1 and clears the end mark.
        assertEquals(1, messages.pageNum);
        // The refresh lifted the end: more can be loaded again.
        dragUpAtEnd(messages);
        waitFor(() -> messages.messageList.size() == 26);
    }

    @Test
    public void comingBackAfterLoadMoreShowsEachMessageOnce() {
        HomeActivity home = HomeTabsTest.openHome("1001", "zhangsan", "abc12345");
        MessageFragment messages = openMessages(home);
        dragUpAtEnd(messages);
        waitFor(() -> messages.messageList.size() == 26);
        // Back at the top, the list shows page 1 again when the tab comes back; then page 2 once more.
        messages.listView.setSelection(0);
        HomeTabsTest.tab(home, 0);
        HomeTabsTest.tab(home, 1);
        waitFor(() -> messages.pageNum == 1 && messages.messageList.size() == 20);
        dragUpAtEnd(messages);
        waitFor(() -> messages.messageList.size() == 26);
        // All 26 ids are distinct, so page 2 was not added twice.
        assertEquals(26, messages.messageList.stream().map(m -> m.id).distinct().count());
    }

    @Test
    public void failedLoadMoreAsksForTheSamePageAgain() {
        HomeActivity home = HomeTabsTest.openHome("1001", "zhangsan", "abc12345");
        MessageFragment messages = openMessages(home);
        int port = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+).*", "$1"));
        server.stop();
        // Page 2 fails: it is the page asked for next time.
        dragUpAtEnd(messages);
        // The failed page is not counted, so pageNum stays 1 and page 2 is asked for again next
        // time.
        waitFor(() -> messages.pageNum == 1);
        // The server is restarted on the same port, so the app's base URL still reaches it.
        server = BackendServer.start(port);
        login("1001", "zhangsan", "abc12345");
        dragUpAtEnd(messages);
        waitFor(() -> messages.messageList.size() == 26);
    }

    @Test
    public void tapMarksReadAndChecksRollbackBeforeTaskPages() {
        HomeActivity home = HomeTabsTest.openHome("1001", "zhangsan", "abc12345");
        MessageFragment messages = openMessages(home);
        waitFor(() -> "8".equals(badge(home).getText().toString()));

        // M005, a notice: opens at once and is marked read, which lowers the count.
        MessageListBean notice = messages.messageList.get(4);
        tapRow(messages, 4);
        assertEquals(server.baseUrl() + "/notice?id=M005&from=native", openedUrl(home));
        waitFor(() -> "7".equals(badge(home).getText().toString()));
        assertEquals("Y", notice.isRead);

        // M004's task was sent back: the rollback check refuses and nothing opens.
        tapRow(messages, 3);
        // The message is marked read even though the rollback check refuses, so the count drops
        // from 7 to 6.
        waitFor(() -> "6".equals(badge(home).getText().toString()) && "任务已回退".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(openedUrl(home));

        // M001's task is live: the page opens after the check.
        tapRow(messages, 0);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(server.baseUrl() + "/taskDetail?taskId=RW20250101&from=native", openedUrl(home));
        // Marking read happens alongside opening the page, taking the count to 5.
        waitFor(() -> "5".equals(badge(home).getText().toString()));

        // All read: every row and the server's count.
        home.findViewById(R.id.message_allclear).performClick();
        waitFor(() -> "暂无未读消息".equals(messages.clearText.getText().toString()));
        for (MessageListBean m : messages.messageList) {
            assertEquals("Y", m.isRead);
        }
        assertEquals(View.INVISIBLE, messages.clearIcon.getVisibility());
        // A fresh count from the server hides the badge, which shows the all-read was saved there
        // too.
        messages.loadUnreadCount();
        waitFor(() -> badge(home).getVisibility() == View.GONE);
    }

    @Test
    public void failedLoadShowsMessageAndTapReloads() throws Exception {
        HomeActivity home = HomeTabsTest.openHome("1001", "zhangsan", "abc12345");
        int port = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+).*", "$1"));
        server.stop();
        HomeTabsTest.tab(home, 1);
        MessageFragment messages = (MessageFragment) home.tabAdapter.getFragments().get(1);
        // messageLayout exists only once a failed load has shown the error state.
        waitFor(() -> messages.pageStateView.messageLayout != null);
        assertEquals(View.VISIBLE, messages.pageStateView.getVisibility());
        // Child 1 of messageLayout is taken to be the text line.
        TextView text = (TextView) ((ViewGroup) messages.pageStateView.messageLayout).getChildAt(1);
        assertEquals("暂无数据，点击刷新", text.getText().toString());

        server = BackendServer.start(port);
        login("1001", "zhangsan", "abc12345");
        // Tapping the error layout starts a fresh load of page 1.
        messages.pageStateView.messageLayout.performClick();
        waitFor(() -> messages.messageList != null && messages.messageList.size() == 20);
        assertEquals(View.GONE, messages.pageStateView.getVisibility());
    }
}
