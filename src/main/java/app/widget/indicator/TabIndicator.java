package app.widget.indicator;

import android.view.View;
import android.view.ViewGroup;

/**
 * A row of tabs built from a TabAdapter, with one selected tab.
 */
public interface TabIndicator {

    void setAdapter(TabAdapter adapter);

    /**
     * Marks the tab as selected without calling the OnItemSelectListener.
     */
    void setCurrentItem(int item);

    int getCurrentItem();

    void setOnItemSelectListener(OnItemSelectListener listener);

    /**
     * Called when the user taps a tab other than the selected one, after it became selected.
     */
    interface OnItemSelectListener {
        void onItemSelected(View view, int position, int prePosition);
    }

    /**
     * Restyles a tab view when it becomes selected or unselected.
     */
    interface OnTransitionListener {
        void onTransition(View tabView, int position, boolean selected);
    }

    interface TabAdapter {
        int getTabCount();

        /**
         * @param convertView the view this position had before, to reuse, or null
         */
        View getTabView(int position, View convertView, ViewGroup container);
    }
}
