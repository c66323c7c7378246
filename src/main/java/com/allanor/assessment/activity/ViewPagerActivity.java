/*
 * Shows a full-screen, swipeable viewer for a list of image URLs passed in the extras as a JSON
 * array under "images". A ViewPager is backed by a static adapter that builds one PhotoView per
 * page and loads it through Glide with a placeholder. A text indicator reads "current/total". The
 * fields currentPage and pageCount are shared by initData, the page listener and updateIndicator,
 * and pageCount is set only when the list parsed to at least one URL.
 */
package com.allanor.assessment.activity;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import app.ui.bar.BarFlag;
import app.util.ListUtils;
import app.util.ParamMap;
import app.util.StringUtils;

import com.allanor.assessment.R;
import com.allanor.assessment.base.BaseActivity;
import com.allanor.assessment.base.interfaces.Layout;
import com.allanor.assessment.base.interfaces.StartBar;
import com.allanor.assessment.view.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.activity_view_pager)
@StartBar(value = true)
public class ViewPagerActivity extends BaseActivity {

    private TextView pageIndicator;
    private int currentPage = 0;
    private int pageCount;

    @Override
    public void initViews() {
    }

    @Override
    public void initData(ParamMap extras) {
        statusHideBar(BarFlag.FLAG_HIDE_BAR);
        pageIndicator = findViewById(R.id.current_page);

        ViewPager viewPager = findViewById(R.id.view_pager);
        String imagesJson = extras.getString("images");
        if (StringUtils.isNotEmpty(imagesJson)) {
            List<String> imageUrls;
            try {
                // Malformed JSON is caught and becomes an empty list, so the pager is left without
                // an adapter instead of crashing.
                imageUrls = JSON.parseArray(imagesJson, String.class);
            } catch (Exception e) {
                imageUrls = new ArrayList<>();
            }
            if (!ListUtils.isEmpty(imageUrls)) {
                ImagePagerAdapter adapter = new ImagePagerAdapter();
                // setImages must run before setAdapter, because getCount reads the list with no
                // null check.
                adapter.setImages(imageUrls);
                viewPager.setAdapter(adapter);

                currentPage = extras.getInt("currentIndex");
                // Fall back to the first page when the requested index is out of range
                if (currentPage < 0 || currentPage >= imageUrls.size()) {
                    currentPage = 0;
                }
                // pageCount must be set before updateIndicator, which does nothing while it is
                // still 0.
                pageCount = imageUrls.size();
                viewPager.setCurrentItem(currentPage);
                // The page listener is added only further down, so setCurrentItem here does not
                // reach onPageSelected, and the indicator has to be updated by hand.
                updateIndicator();
            }
        }

        // The listener is registered even when no images were loaded; onPageSelected keeps
        // currentPage in step with each swipe.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void setEvents() {
    }

    @Override
    public void onViewClick(View v) {
    }

    private void updateIndicator() {
        if (pageIndicator != null && pageCount > 0) {
            // Shows a 1-based position, for example index 2 of 5 images reads "3/5".
            pageIndicator.setText((currentPage + 1) + "/" + pageCount);
        }
    }

    private static class ImagePagerAdapter extends PagerAdapter {
        private List<String> images;

        public void setImages(List<String> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough here.
            return view == object;
        }

        @Override
        public PhotoView instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            Glide.with(container.getContext())
                    .load(images.get(position))
                    .placeholder(ContextCompat.getDrawable(container.getContext(), R.drawable.no_banner))
                    .into(photoView);
            // The view must be attached to the container here; destroyItem later removes that same
            // object.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
