/*
 * Static helpers that build and show the app's common dialogs: an alert builder, an item-list
 * message dialog whose animations are chosen by class, and a single-button OK dialog.
 */
package app.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;

import app.ui.item.DialogAnimation;

import com.allanor.assessment.R;

/**
 * dialog tools
 */
@TargetApi(11)
public class DialogUtils {
    /**
     * Only configures the builder and returns it; the caller creates and shows the dialog.
     */
    public static CustomDialog.Builder buildAlertDialog(boolean showImage,Context context, String title, View view, String msg, String okBtn, String cancelBtn, DialogInterface.OnClickListener okClick, DialogInterface.OnClickListener cancelClick) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context, R.style.lightDialog);
        builder.setShowImage(showImage);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(okBtn, okClick);
        builder.setNegativeButton(cancelBtn, cancelClick);
        builder.setCustomView(view);
        return builder;
    }

    public static MessageDialog showItemDialog(Context context, String title, String content, Class<?> inAnimator,
                                               Class<?> outAnimator, String[] strings, int[] ids, int transY){
        DialogAnimation inAnim = null;
        DialogAnimation outAnim = null;
        // Both animation classes are instantiated by reflection through their no-argument
        // constructors. If one fails, the error is printed and the dialog is built with whichever
        // animation was created before the failure, possibly none.
        try {
            inAnim = (DialogAnimation) inAnimator.newInstance();
            outAnim = (DialogAnimation) outAnimator.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        MessageDialog dialog = new MessageDialog(context);
        dialog.title(title).content(content).textStyle(Typeface.BOLD).titleTextSize(18).contentTextSize(14).textColor(0xFF000000).
                items(strings).translationY(transY).cornerRadius(5)
                .itemIds(ids).showAnim(inAnim).dismissAnim(outAnim).widthScale(0.7f);

        Activity activity = dialog.getOwnerActivity();
        // The dialog is shown only when it has an owner activity that is not destroyed, and any
        // exception from show is ignored; otherwise it is returned unshown.
        if (activity != null && !activity.isDestroyed()) {
            try {
                dialog.show();
            } catch (Exception e) {
            }
        }
        return dialog;

    }

    public static void showOkDialog(Context context, String message, DialogInterface.OnClickListener okClick) {
        // Passes an empty title and empty cancel text with no cancel listener, so only the OK
        // button carries a click handler.
        CustomDialog.Builder builder = buildAlertDialog(false,context, "", null, message, context.getString(R.string.bt_ok), "", okClick, null);
        Dialog dialog = builder.create();
        // Outside touches do not close the dialog, while the back key still cancels it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }



}
