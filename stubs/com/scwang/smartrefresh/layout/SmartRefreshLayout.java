/*
 * Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout): pull-down refresh
 * through the support library's SwipeRefreshLayout, plus load more. The scrollable content is the
 * first AbsListView, ScrollView or ScrollingView found inside (it may be nested in other layouts).
 * Load more fires when that content arrives at its end by scrolling, or is dragged up while
 * already at its end, unless a refresh or load is running or no-more-data is set; finishLoadMore
 * allows the next one. Holds one content child, as SwipeRefreshLayout does.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * Built on SwipeRefreshLayout here, so it shows that class's spinner and has no footer; the
 * library's SmartRefreshLayout is its own ViewGroup that draws a header and footer.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private final int touchSlop;
    private OnLoadMoreListener loadMoreListener;
    private boolean loading;
    private boolean noMoreData;
    private float downY;
    private boolean wasAtEnd;

    // Checked before each frame: the content arriving at its end (after a real scroll; content
    // that fits on screen waits for a drag up) asks for more once.
    private final ViewTreeObserver.OnPreDrawListener endWatcher = () -> {
        View target = findContent(this);
        boolean atEnd = target != null && target.canScrollVertically(-1) && !target.canScrollVertically(1);
        if (atEnd && !wasAtEnd) checkLoadMore(target);
        wasAtEnd = atEnd;
        return true;
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public RefreshLayout setOnRefreshListener(
            // spelled out: the inherited SwipeRefreshLayout.OnRefreshListener hides the import
            final com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        super.setOnRefreshListener(listener == null ? null : () -> listener.onRefresh(this));
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        setRefreshing(false);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        // Only clears the busy flag in this stub; in the library this also ends the footer's
        // loading animation.
        loading = false;
        return this;
    }

    @Override
    public RefreshLayout resetNoMoreData() {
        noMoreData = false;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMore) {
        // Here this only blocks further load more; in the library the footer also changes to show
        // that nothing more is left.
        noMoreData = noMore;
        return this;
    }

    /** The pull-down gesture starts only when the (possibly nested) content is at its top. */
    @Override
    public boolean canChildScrollUp() {
        View target = findContent(this);
        return target != null ? target.canScrollVertically(-1) : super.canChildScrollUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downY - ev.getY() > touchSlop) {
            checkLoadMore(findContent(this));
        }
        return super.dispatchTouchEvent(ev);
    }

    private void checkLoadMore(View target) {
        if (target == null || loadMoreListener == null || loading || noMoreData || isRefreshing()
                || target.canScrollVertically(1)) {
            return;
        }
        loading = true;
        loadMoreListener.onLoadMore(this);
    }

    private static View findContent(View view) {
        if (view instanceof AbsListView || view instanceof ScrollView || view instanceof ScrollingView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findContent(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(endWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(endWatcher);
        super.onDetachedFromWindow();
    }
}
