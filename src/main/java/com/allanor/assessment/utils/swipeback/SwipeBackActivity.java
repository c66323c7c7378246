/*
 * Base activity that adds swipe-back through SwipeBackHelper. The swipe layout is created in
 * onCreate and attached in onPostCreate, which runs after a subclass's whole onCreate, including
 * any setContentView there.
 */
package com.allanor.assessment.utils.swipeback;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.swipeback.SwipeBackHelper;

public class SwipeBackActivity extends AppCompatActivity {
    public SwipeBackHelper swipeBackHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.createSwipeLayout();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
       swipeBackHelper.attachSwipeLayout();

    }
}
