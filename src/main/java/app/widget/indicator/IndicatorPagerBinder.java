package app.widget.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Keeps a TabIndicator and a ViewPager on the same position: a tap on a tab shows its page (until
 * the caller installs its own OnItemSelectListener on the indicator), and a page change selects its
 * tab.
 */
public class IndicatorPagerBinder {

    private final TabIndicator indicator;
    private final ViewPager viewPager;

    public IndicatorPagerBinder(TabIndicator indicator, ViewPager viewPager) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        indicator.setOnItemSelectListener((view, position, prePosition) -> viewPager.setCurrentItem(position, false));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentItem(position);
            }
        });
    }

    /**
     * A new adapter replaces the pages with its own fragments; the selected position is kept.
     */
    public void setAdapter(FragmentTabAdapter adapter) {
        int current = indicator.getCurrentItem();
        viewPager.setAdapter(adapter);
        indicator.setAdapter(adapter);
        setCurrentItem(current < adapter.getTabCount() ? current : 0, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        viewPager.setCurrentItem(item, smoothScroll);
        indicator.setCurrentItem(item);
    }

    /**
     * Pages and tab views of one set of tabs. Pages are removed from the FragmentManager when
     * this adapter is replaced, so a new adapter shows new fragments.
     */
    public abstract static class FragmentTabAdapter extends FragmentStatePagerAdapter
            implements TabIndicator.TabAdapter {

        public FragmentTabAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public abstract Fragment getFragmentAt(int position);

        @Override
        public Fragment getItem(int position) {
            return getFragmentAt(position);
        }

        @Override
        public int getCount() {
            return getTabCount();
        }
    }
}
