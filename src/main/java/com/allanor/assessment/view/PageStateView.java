/*
 * A full-size overlay that shows one page state at a time: a spinning loader, a no-data icon, an
 * icon with a message, or an error icon. It keeps a single child and swaps it. replaceContent is
 * the one switch point: it stops the loader if the loader is leaving, then removes the old child
 * and adds the new one. Icons and the message layout are built on first use and reused after that.
 * Tapping an icon switches back to loading and notifies the PageStateListener. The view's own
 * click listener swallows taps so they never reach views underneath. hideLoading stops the
 * animation and collapses the view to GONE.
 */
package com.allanor.assessment.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.CommonUtils;
import app.util.StringUtils;

import com.allanor.assessment.R;

/**
 * 页面加载状态切换View
 */
public class PageStateView extends FrameLayout
{
    public ImageView noDataIcon;

    public ImageView loadViewIcon;

    public ProgressBarItem_V2 loadingView;

    public LinearLayout messageLayout;

    public PageStateListener pageStateListener;

    public PageStateView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        initView( context );
    }

    @Override
    public void addView( View child )
    {
        // Any existing child is dropped first, so the frame never holds more than one state view.
        if ( this.getChildCount() > 0 ) {
            removeAllViews();
        }
        super.addView( child );
    }

    /**
     * 初始化不同状态下显示的UI
     */
    public final void initLoadIcon( @DrawableRes int iconId, final boolean isWhiteBg )
    {
        //加载点击区
        loadViewIcon = createIcon( iconId );
        //点击重新加载
        loadViewIcon.setOnClickListener( v -> onLoadIconClick( isWhiteBg, v ) );
    }

    /**
     * isWhiteBg picks the loading variant shown on retry: true gives the transparent loader, false
     * the white one. With no listener set, the tap does nothing at all.
     */
    private void onLoadIconClick( final boolean isWhiteBg, View v )
    {
        if ( pageStateListener != null )
        {
            if ( isWhiteBg )
            {
                showTransparentLoading();
            }
            else
            {
                showLoadingView();
            }
            pageStateListener.onPageStateClick();
        }
    }

    /**
     * Returns a plain centred icon with no click listener, so a tap inside the message layout is
     * handled by messageLayout's own listener.
     */
    public ImageView createClickableIcon( @DrawableRes int iconId, final boolean isWhiteBg )
    {
        //加载点击区
        ImageView imageView = createIcon( iconId );
        return imageView;
    }

    public void initNoDataIcon( @DrawableRes int iconId, final boolean isWhiteBg )
    {
        noDataIcon = createIcon( iconId );
        noDataIcon.setOnClickListener( v -> onNoDataIconClick( isWhiteBg, v ) );
    }

    public final ImageView createIcon( @DrawableRes int iconId )
    {
        LayoutParams params = new LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        params.gravity = Gravity.CENTER;
        ImageView icon = new ImageView( getContext() );
        // An id of -1 leaves the ImageView without an image.
        if( iconId != -1 ){
            icon.setImageResource( iconId );
        }
        icon.setLayoutParams( params );
        return icon;
    }

    private void onNoDataIconClick( final boolean isWhiteBg, View v )
    {
        if ( pageStateListener != null )
        {
            if ( isWhiteBg )
            {
                showTransparentLoading();
            }
            else
            {
                showLoadingView();
            }
            pageStateListener.onPageStateClick();
        }
    }

    public final void initView( Context context )
    {
        // The loader is a fixed 20dp square centred in the frame, and it becomes the initial
        // child.
        LayoutParams params = new LayoutParams( CommonUtils.dp2px( context, 20.0F ), CommonUtils.dp2px( context, 20.0F ) );
        params.gravity = Gravity.CENTER;
        setWhiteBackground();
        loadingView = new ProgressBarItem_V2( context );
        loadingView.setLayoutParams( params );
        addView( loadingView );
        // This empty listener makes the overlay consume taps, so the page behind it cannot be
        // touched while a state is showing.
        setOnClickListener( v ->
        {
            // do nothing, just consume the click event
        } );
    }

    /**
     * 背景透明
     */
    public void setTransparentBackground()
    {
        setBackgroundColor( ContextCompat.getColor( getContext(), R.color.tran_0 ) );
    }

    /**
     * 背景-白色
     */
    public void setWhiteBackground()
    {
        setBackgroundColor( ContextCompat.getColor( getContext(), R.color.white ) );
    }

    /**
     * 主动结束动画
     */
    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stops the loader even if it is not the current child, so the animation does not keep
        // running after the view leaves the window.
        if ( loadingView != null )
        {
            loadingView.stopAnimation();
        }
    }

    /**
     * 清除无数据的图标
     */
    public void clearNoDataIcon()
    {
        noDataIcon = null;
    }

    /**
     * 显示加载中
     */
    public void showLoadingView()
    {
        setVisibility( VISIBLE );
        replaceContent( loadingView );
        // The animation starts after replaceContent, because replaceContent may have stopped the
        // loader while swapping children.
        loadingView.startAnimation();
    }
    /**
     * 显示无数据
     */
    public void showNoData()
    {
        setBackgroundColor(Color.WHITE);
        setVisibility( VISIBLE );
        // The icon is built once with false, so a tap on it shows the white loader before
        // notifying the listener.
        if ( noDataIcon == null )
        {
            initNoDataIcon( R.mipmap.no_data, false );
        }
        replaceContent( noDataIcon );
    }
    /**
     * 显示提示信息
     */
    public void showMessage(String message)
    {
        // A null or empty message falls back to the no-data state.
        if(StringUtils.isNotEmpty(message)) {
            setBackgroundColor(Color.WHITE);
            setVisibility( VISIBLE );

            // The layout and its text are created only on the first call, so later calls with a
            // different message still show the first text.
            if (messageLayout == null) {
                // The icon sits above a 120 by 44dp text box with a 20dp top margin. All of it is
                // stacked vertically and centred.
                ImageView iv = createClickableIcon(R.mipmap.no_data, false);
                int widthPx = CommonUtils.dp2px(getContext(), 120.0F);
                int heightPx = CommonUtils.dp2px(getContext(), 44.0F);

                LayoutParams lp =  new LayoutParams(widthPx, heightPx);
                lp.setMargins(0, CommonUtils.dp2px(getContext(), 20.0F), 0, 0);
                lp.gravity = Gravity.CENTER;
                TextView tv = new TextView(getContext());
                tv.setText(message);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.black_9));

                tv.setLayoutParams(lp);

                LayoutParams layout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layout.setMargins(0, 0, 0, 0);
                layout.gravity = Gravity.CENTER;
                messageLayout = new LinearLayout(getContext());
                messageLayout.setLayoutParams(layout);
                messageLayout.addView(iv);
                messageLayout.setOrientation(LinearLayout.VERTICAL);
                messageLayout.setGravity(Gravity.CENTER);
                messageLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.tran_0));
                messageLayout.addView(tv);
                messageLayout.setOnClickListener(v -> onMessageClick(v) );
            }
            replaceContent(messageLayout);
        } else {
            showNoData();
        }
    }
    private void onMessageClick( View v ){
        // Unlike the icon taps, this only notifies the listener and leaves it to choose the next
        // state.
        if ( pageStateListener != null )
        {
            pageStateListener.onPageStateClick();
        }
    }
    /**
     * 显示加载异常图片
     */
    public void setLoadViewIcon( @DrawableRes int iconId )
    {
        setBackgroundColor(Color.WHITE);
        setVisibility( VISIBLE );
        // iconId is used only when the icon is first built. Later calls reuse that icon whatever
        // id they pass.
        if ( loadViewIcon == null )
        {
            initLoadIcon( iconId, false );
        }
        replaceContent( loadViewIcon );
    }

    /**
     * 页面状态的点击监听
     */
    public void setPageStateListener( PageStateListener pageStateListener )
    {
        this.pageStateListener = pageStateListener;
    }

    /**
     * 页面状态的点击监听接口
     */
    public interface PageStateListener
    {
        void onPageStateClick();
    }

    /**
     * 页面状态切换,仅显示中间的加载
     */
    public void showTransparentLoading()
    {
        //先显示透明UI
        setBackgroundColor( Color.TRANSPARENT );
        setVisibility( VISIBLE );
        replaceContent( loadingView );
        loadingView.startAnimation();
    }

    public final void replaceContent( View child )
    {
        // Already showing this child means nothing is removed or re-added, so the view hierarchy
        // is not rebuilt.
        if ( getChildAt( 0 ) != child )
        {
            // The loader is stopped before it is detached, so its drawable does not keep animating
            // off screen.
            if ( getChildAt( 0 ) == loadingView && loadingView.isAnimating() )
            {
                loadingView.stopAnimation();
            }
            removeAllViews();
            addView( child );
        }
    }

    /**
     * 隐藏页面状态切换页面
     */
    public void hideLoading()
    {
        // Hiding does not remove the current child, so the next show call may find it already in
        // place.
        if ( loadingView.isAnimating() )
        {
            loadingView.stopAnimation();
        }
        setVisibility( GONE );
    }
}
