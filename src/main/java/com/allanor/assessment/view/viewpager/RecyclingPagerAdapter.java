/*
 * Lets a ViewPager reuse page views the way a list adapter does. instantiateItem asks the shared
 * RecycleBin for a scrap view of the position's type and passes it to getView as convertView.
 * destroyItem detaches the page and hands it back to the bin. Each page object is the View itself.
 */
package com.allanor.assessment.view.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import app.widget.pager.RecycleBin;

public abstract class RecyclingPagerAdapter extends PagerAdapter {
	public final RecycleBin recycleBin;
	
	public RecyclingPagerAdapter() {
		this(new RecycleBin());
	}
	
	public RecyclingPagerAdapter(RecycleBin recycleBin) {
		this.recycleBin = recycleBin;
		// This runs inside the constructor, so a subclass override of getViewTypeCount executes
		// before the subclass's own fields are initialised.
		this.recycleBin.setViewTypeCount(getViewTypeCount());
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Scrap is dropped first so views built for the old data are never handed to getView
		// again.
		recycleBin.clearScrap();
		super.notifyDataSetChanged();
	}
	
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		int viewType = getItemViewType(position);
		View view = null;
		if (viewType != ITEM_VIEW_TYPE_IGNORE)
			view = recycleBin.getScrapView(position, viewType);
		view = getView(position, view, container);
		container.addView(view);
		return view;
	}
	
	@Override
	public final void destroyItem(ViewGroup container, int position,Object object) {
		View view = (View) object;
		container.removeView(view);
		int viewType = getItemViewType(position);
		if (viewType != ITEM_VIEW_TYPE_IGNORE)
			recycleBin.addScrapView(view, position, viewType);
	}
	
	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	public int getViewTypeCount() {
		return 1;
	}
	
	static final int ITEM_VIEW_TYPE_IGNORE = -1;
	
	public int getItemViewType(int position) {
		return 0;
	}

	public abstract View getView(int position, View convertView,ViewGroup container);
}
