/*
 * A DialogFragment base that inflates the layout id given by the subclass and hands a ViewHolder
 * to bindView. In onStart it applies the public fields to the dialog window: dim, gravity, size,
 * animation and cancelability. Sizes are given in dp and turned into pixels. A width or height of
 * 0 means screen width minus side margins, or wrap content. After sizing, an optional
 * LayoutCallback receives the pixel size, the shared radius and the root view. Dismissal is
 * forwarded to the host activity when it implements OnDismissListener.
 */
package com.allanor.assessment.view.alert.dialogfragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.util.CommonUtils;
import app.widget.callback.LayoutCallback;
import app.widget.config.WindowConfig;
import app.widget.holder.ViewHolder;

import com.allanor.assessment.R;

public abstract class BaseDialog extends DialogFragment
{
    /**
     * Applied directly as the window's dimAmount, on the usual 0 to 1 scale.
     */
    public float dimAmount = 0.5f;

    /**
     * Margin in dp taken from each side of the screen width, used only when width is 0.
     */
    public int horizontalMarginDp = 0;

    public int animationRes = 0;

    public boolean cancelable = true;

    /**
     * Width and height are in dp. Zero selects the automatic size computed in configureWindow.
     */
    public int width;

    public int height;

    public boolean bottomGravity;

    /**
     * Static, so it applies to every dialog. -1 leaves the callback's radius untouched, and
     * negative values other than -1 are made positive.
     */
    public static int defaultRadius = -1;

    public LayoutCallback layoutCallback;

    @LayoutRes
    public int layoutRes;

    /**
     * Captured in onAttach and read in configureWindow for the screen width.
     */
    public Context attachedContext;

    /**
     * 在onStart时设置窗口属性
     */
    public final void configureWindow()
    {
        Window window = getDialog().getWindow();

        if ( window != null )
        {
            WindowManager.LayoutParams params = window.getAttributes();

            params.dimAmount = dimAmount;
            params.gravity = Gravity.CENTER;

            if ( bottomGravity )
            {
                params.gravity = Gravity.BOTTOM;
            }

            if ( width == 0 )
            {
                // Example: a 1080px-wide screen with a 16dp margin at density 3 gives 48px per
                // side, so the width is 1080 - 96 = 984px.
                params.width = attachedContext.getResources().getDisplayMetrics().widthPixels - ( CommonUtils.dp2px( getContext(), horizontalMarginDp ) * 2 );
            }
            else
            {
                params.width = CommonUtils.dp2px( getContext(), width );
            }

            if ( height == 0 )
            {
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            else
            {
                params.height = CommonUtils.dp2px( getContext(), height );
            }

            if ( animationRes != 0 )
            {
                window.setWindowAnimations( animationRes );
            }

            window.setAttributes( params );

            if ( layoutCallback != null )
            {
                // The callback gets the final pixel values, which may be WRAP_CONTENT (-2) for the
                // height, rather than the dp fields.
                applyCallback( layoutCallback, getView(), params.width, params.height );
            }
        }

        // Runs even when the window is null, so the cancelable field always takes effect on start.
        setCancelable( cancelable );
    }

    public BaseDialog withCancelable( boolean cancelable )
    {
        this.cancelable = cancelable;
        return this;
    }

    public abstract void bindView( ViewHolder viewHolder, BaseDialog dialog );

    public abstract int getLayoutId();

    public BaseDialog showDialog( FragmentManager fragmentManager )
    {
        // The current time is the fragment tag, so each show gets its own tag.
        super.show( fragmentManager, String.valueOf( System.currentTimeMillis() ) );
        return this;
    }

    public final void applyCallback( LayoutCallback callback, View v, int width, int height )
    {
        WindowConfig config = callback.getConfig();

        config.setWidth( width );
        config.setHeight( height );

        if ( defaultRadius != -1 )
        {
            config.setRadius( Math.abs( defaultRadius ) );
        }

        config.setView( v );
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );
        this.attachedContext = context;
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setStyle( DialogFragment.STYLE_NO_TITLE, R.style.lightDialog );
        // getLayoutId is read here, after construction, so subclasses may return a field set
        // between creation and show.
        layoutRes = getLayoutId();
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState )
    {
        View view = inflater.inflate( layoutRes, container, false );
        // bindView runs during inflation, before onStart sizes the window.
        bindView( ViewHolder.create( view ), this );
        return view;
    }

    @Override
    public void onDismiss( DialogInterface dialog )
    {
        super.onDismiss( dialog );

        FragmentActivity activity = getActivity();

        if ( activity instanceof DialogInterface.OnDismissListener )
        {
            ( ( DialogInterface.OnDismissListener ) activity ).onDismiss( dialog );
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The window is configured here because the dialog and its window exist by onStart.
        configureWindow();
    }
}
