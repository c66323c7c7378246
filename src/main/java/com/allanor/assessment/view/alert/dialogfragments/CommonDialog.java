/*
 * A BaseDialog whose view binding is delegated to an assignable DialogCallback. getLayoutId
 * returns the layoutRes field, so the layout is whatever id was stored there before onCreate.
 */
package com.allanor.assessment.view.alert.dialogfragments;

import app.widget.holder.DialogCallback;
import app.widget.holder.ViewHolder;

/**
 * Description:用户自定义
 */

public class CommonDialog extends BaseDialog
{

    public DialogCallback callback;

    @Override
    public void bindView( ViewHolder viewHolder, BaseDialog dialog )
    {
        // With no callback set, the inflated layout is shown unbound.
        if ( callback != null )
        {
            callback.onBind( viewHolder, dialog );
        }
    }

    @Override
    public int getLayoutId()
    {
        return layoutRes;
    }
}
