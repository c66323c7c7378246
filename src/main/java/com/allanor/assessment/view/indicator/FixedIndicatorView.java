/*
 * Shows a row of equal-width tabs supplied by a TabAdapter. setAdapter builds the tabs, and
 * setCurrentItem records the selection. updateTabs then sets each tab's selected state and
 * notifies the OnTransitionListener. A tap goes through onTabClick, the only path that calls the
 * OnItemSelectListener. A programmatic setCurrentItem therefore restyles the tabs without
 * notifying it.
 */
package com.allanor.assessment.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.widget.indicator.TabIndicator;

/**
 * 等宽标签栏：每个标签平分宽度。A tap on an unselected tab selects it, restyles the tabs and then
 * calls the OnItemSelectListener, which decides what the pages do.
 */
public class FixedIndicatorView extends LinearLayout implements TabIndicator {

    private TabAdapter adapter;
    private int currentItem;
    private OnItemSelectListener itemSelectListener;
    private OnTransitionListener transitionListener;

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Builds one tab per position. The tab views shown before are handed back to the adapter to
     * reuse, so what they carry (e.g. a badge) stays.
     */
    @Override
    public void setAdapter(TabAdapter adapter) {
        this.adapter = adapter;
        // The old tabs are collected before removeAllViews so they can be passed to the adapter as
        // convertible views.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViews();
        for (int i = 0; i < adapter.getTabCount(); i++) {
            View tab = adapter.getTabView(i, i < old.length ? old[i] : null, this);
            tab.setOnClickListener(this::onTabClick);
            // Zero width with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Example: going from five tabs to three with tab 4 selected falls back to tab 0.
        if (currentItem >= getChildCount()) {
            currentItem = 0;
        }
        updateTabs();
    }

    @Override
    public void setCurrentItem(int item) {
        // Without an adapter, only negative items are refused.
        if (item < 0 || (adapter != null && item >= adapter.getTabCount())) {
            return;
        }
        currentItem = item;
        updateTabs();
    }

    @Override
    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectListener listener) {
        itemSelectListener = listener;
    }

    /**
     * Restyles the tabs at once, so the listener sees the current selection without waiting for a
     * change.
     */
    public void setOnTransitionListener(OnTransitionListener listener) {
        transitionListener = listener;
        updateTabs();
    }

    public View getItemView(int position) {
        return getChildAt(position);
    }

    private void onTabClick(View tab) {
        // Returns -1 for a view no longer in this row, which is ignored.
        int position = indexOfChild(tab);
        if (position < 0 || position == currentItem) {
            return;
        }
        // Saved before setCurrentItem overwrites currentItem, so the listener receives the
        // previous tab.
        int prePosition = currentItem;
        setCurrentItem(position);
        if (itemSelectListener != null) {
            itemSelectListener.onItemSelected(tab, position, prePosition);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            // Selected state reaches every child, so state-list icons follow it.
            tab.setSelected(i == currentItem);
            if (transitionListener != null) {
                // Called for every tab, selected or not, so the listener can restyle the tab that
                // lost the selection.
                transitionListener.onTransition(tab, i, i == currentItem);
            }
        }
    }
}
