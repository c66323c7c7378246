/*
 * Single-method callback that receives a ViewHolder along with a BaseDialog.
 */
package app.widget.holder;

import com.allanor.assessment.view.alert.dialogfragments.BaseDialog;

public interface DialogCallback {
    void onBind(final ViewHolder holder, final BaseDialog dialog);
}
