/*
 * Runs the subclass's lazyLoad whenever the fragment is both resumed and visible, and shouldLoad
 * agrees. A hint that turns visible on an already-resumed fragment re-enters onResume to run that
 * check.
 */
package com.allanor.assessment.utils.systembar;

import android.support.v4.app.Fragment;

@Deprecated
public abstract class ImmersionFragment extends Fragment
{
    @Deprecated
    public abstract void lazyLoad();

    @Deprecated
    public boolean shouldLoad()
    {
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if ( getUserVisibleHint() && shouldLoad() )
        {
            lazyLoad();
        }
    }

    @Override
    public void setUserVisibleHint( boolean isVisibleToUser )
    {
        super.setUserVisibleHint( isVisibleToUser );

        if ( isVisibleToUser && isResumed() )
        {
            onResume();
        }
    }
}
