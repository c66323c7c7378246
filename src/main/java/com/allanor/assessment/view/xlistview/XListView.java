/*
 * Extends ListView with pull-to-refresh at the top and pull-to-load-more at the bottom.
 * onTouchEvent turns vertical drags into header height or footer bottom margin, and on release
 * decides whether to call XListViewListener. The reset methods animate the stretch back with the
 * shared Scroller, and computeScroll applies each step to whichever view scrollTarget selects.
 * Callers end a cycle with stopRefresh or stopLoadMore.
 */
package com.allanor.assessment.view.xlistview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import app.widget.xlist.FooterView;
import app.widget.xlist.HeaderView;
import app.widget.xlist.TouchListener;
import app.widget.xlist.TouchListenerProvider;

import com.allanor.assessment.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class XListView extends ListView implements AbsListView.OnScrollListener {
	public float lastRawY = -1;// 滑动的坐标位置
	public OnScrollListener scrollListener;// 滑动监听
	public XListViewListener listener;// 刷新与加载更多回调
	public Scroller scroller; // used for scroll back
	public HeaderView headerView;
	public RelativeLayout headerContent;
	public TextView headerTime;
	public int headerContentHeight;// 头布局内容的高度
	public FooterView footerView;
	public boolean pullRefreshEnabled = true;
	public boolean pullLoadEnabled;
	public boolean refreshing = false;// 正在刷新？
	public boolean footerLoading;// 正在加载更多？
	public boolean footerAdded = false;// 底部布局是否已经添加了?
	public int totalItemCount;//条目总数
	public int scrollTarget;//0 顶部 1 底部
	public float lastX;// 上次滑动X坐标
	public float lastY;// 上次滑动Y坐标
	public float totalDx;// 滑动的总X坐标
	public float totalDy;// 滑动的总Y坐标
	public TouchListener touchListener;//当前按下条目的TouchListener
	
	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public final void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());//设置减速插值器
		// super is called directly because this class's override only stores the caller's
		// listener. The list itself must stay registered so totalItemCount keeps updating and
		// outside events get forwarded.
		super.setOnScrollListener(this);// XListView implements OnScrollListener
		headerView = new HeaderView(context);
		headerContent = (RelativeLayout) headerView.findViewById(R.id.xlistview_header_content);
		headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		addHeaderView(headerView);
		footerView = new FooterView(context);

		// The header content height is known only after layout, so it is read once and the
		// listener removed. Until then it is 0, and any visible header counts as past the
		// threshold.
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				headerContentHeight = headerContent.getHeight();
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added at most once, just before the first adapter, however often
		// setAdapter is called.
		if (!footerAdded) {//保证不添加多次
			footerAdded = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public final void invokeLoadMore() {
		footerLoading = true;
		footerView.setState(2);
		if (listener != null) { 
			listener.onLoadMore();
		}
	}

	/**
	 * While refresh is enabled and idle, growing past headerContentHeight switches the header to
	 * state 1, otherwise state 0. setSelection(0) keeps the list pinned to the top while the
	 * header grows.
	 */
	public final void updateHeaderHeight(float delta) {
		headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());
		if (pullRefreshEnabled && !refreshing) {
			if (headerView.getVisiableHeight() > headerContentHeight) {
				headerView.setState(1);
			} else {
				headerView.setState(0);
			}
		}
		setSelection(0);
	}

	public final void updateFooterHeight(float delta) {
		// Example: margin 80 plus a delta of 30 gives 110, which is over 100, so the footer goes
		// to state 1.
		int height = footerView.getBottomMargin() + (int) delta;
		if (pullLoadEnabled && !footerLoading) {
			if (height > 100) {
				footerView.setState(1);
			} else {
				footerView.setState(0);
			}
		}
		footerView.setBottomMargin(height);
	}

	/**
	 * The header normally collapses to 0, but while refreshing it settles at headerContentHeight.
	 * Example: refreshing with height 150 and content 100 scrolls by -50 over 400 ms, while a
	 * height of 90 stays put.
	 */
	public final void resetHeaderHeight() {
		int height = headerView.getVisiableHeight();
		if (height == 0)
			return;
		if (refreshing && height <= headerContentHeight) {
			return;
		}
		int finalHeight = 0;
		if (refreshing && height > headerContentHeight) {
			finalHeight = headerContentHeight;
		}
		scrollTarget = 0;
		scroller.startScroll(0, height, 0, finalHeight - height, 400);
		invalidate();
	}

	public final void resetFooterHeight() {
		int bottomMargin = footerView.getBottomMargin();
		if (bottomMargin > 0) {
			scrollTarget = 1;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
			invalidate();
		}
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		if (!pullLoadEnabled) {
			footerView.hide();
			footerView.setOnClickListener(null);
		} else {
			footerLoading = false;
			footerView.show();
			footerView.setState(0);
			footerView.setOnClickListener(this::onFooterClick);
		}
	}

	public void stopRefresh() {
		// This only stamps the time and defers resetAll by 500 ms, which ends both refresh and
		// load-more. The Handler uses the calling thread's Looper.
		String date = new SimpleDateFormat("HH:mm").format(new Date());
		setRefreshTime(date);
		Handler handler = new Handler();
		//加载完记得刷新一下头布局
		handler.postDelayed(() -> resetAll(), 500);
	}

	private void resetAll() {
		stopRefreshing();
		stopLoadMore();
	}

	public void stopLoadMore() {
		if (footerLoading) {
			footerLoading = false;
			footerView.setState(0);
		}
	}

	private void onFooterClick(View v) {
		invokeLoadMore();
	}

	public void stopRefreshing() {
		// The flag is cleared before resetHeaderHeight so the header collapses fully instead of
		// holding at content height.
		if (refreshing) {
			refreshing = false;
			resetHeaderHeight();
		}
	}

	public void setXListViewListener(XListViewListener l) {
		listener = l;
	}

	@Override
	public void onScroll(AbsListView views, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(views, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView views, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(views, scrollState);
		}
	}
	
	public final void notifyXScroll() {
		// Only a listener that also implements OnXScrollListener hears header stretches and
		// animation frames.
		if (scrollListener instanceof OnXScrollListener) {
			((OnXScrollListener) scrollListener).onXScroll(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			if (lastRawY == -1)
				lastRawY = ev.getRawY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				totalDx = totalDy = 0;
				lastX = ev.getX();
				lastY = ev.getY();
				// The row under the finger supplies a TouchListener if its item is a
				// TouchListenerProvider. That listener then receives every event of the gesture at
				// the end of this method.
				touchListener = null;
				int position = pointToPosition((int) ev.getX(), (int) ev.getY());// 返回指定区域端点所对应的pos,否则返回INVALID_POSITION
				if (position != INVALID_POSITION) {
					try {
						Object item = getItemAtPosition(position);
						if (item instanceof TouchListenerProvider) {
							TouchListenerProvider provider = (TouchListenerProvider) item;
							if (provider != null) {
								touchListener = provider.getTouchListener();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				lastRawY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float x = ev.getX();
				float y = ev.getY();
				totalDx += Math.abs(x - lastX);
				totalDy += Math.abs(y - lastY);
				lastX = x;
				lastY = y;
				// Once horizontal travel outruns vertical travel, the row listener gets the move,
				// and the event becomes ACTION_CANCEL for both the base list and the listener call
				// below.
				if (totalDx > totalDy) {//列表移动方向取接触点移动区域更广的方向
					if (touchListener != null) {
						touchListener.onTouch(ev);
						// 已经处理过该事件,转化为取消
						ev.setAction(MotionEvent.ACTION_CANCEL);
					}
				}
				final float deltaY = ev.getRawY() - lastRawY;//获取非本组件坐标系的位置差值
				lastRawY = ev.getRawY();//记录上次的位置
				// Drags are damped by 1.8, so a 90 px finger move changes the size by 50 px.
				// Pushing back is allowed while the header is open or the footer margin is
				// positive.
				if (getFirstVisiblePosition() == 0 && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {//最上边
					updateHeaderHeight(deltaY / 1.8f);
					notifyXScroll();
				} else if (getLastVisiblePosition() == totalItemCount - 1 && (footerView.getBottomMargin() > 0 || deltaY < 0)) {//最下边
					updateFooterHeight(-deltaY / 1.8f);
				}
				break;
			// Up, cancel and any other action end the drag. A header beyond its content height
			// starts a refresh, a footer margin over 100 starts loading, and the stretched view
			// animates back.
			default:
				lastRawY = -1;
				if (getFirstVisiblePosition() == 0) {
					if (pullRefreshEnabled && headerView.getVisiableHeight() > headerContentHeight) {
						refreshing = true;
						headerView.setState(2);
						if (listener != null) {
							listener.onRefresh();
						}
					}
					resetHeaderHeight();
				} else if (getLastVisiblePosition() == totalItemCount - 1) {
					if (pullLoadEnabled && footerView.getBottomMargin() > 100) {
						invokeLoadMore();
					}
					resetFooterHeight();
				}
				break;
			}
			if (touchListener != null) {
				touchListener.onTouch(ev);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The base ListView always receives the event, so normal scrolling and clicks keep
		// working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Each frame writes the scroller's current Y into header height or footer margin.
		// postInvalidate then requests the next frame until the scroller finishes.
		if (scroller.computeScrollOffset()) {
			if (scrollTarget == 0) {
				headerView.setVisiableHeight(scroller.getCurrY());
			} else {
				footerView.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyXScroll();
		}
		super.computeScroll();
	}

	public interface XListViewListener {
		void onRefresh();
		void onLoadMore();
	}

	public interface OnXScrollListener extends OnScrollListener {
		void onXScroll(View view);
	}

}
