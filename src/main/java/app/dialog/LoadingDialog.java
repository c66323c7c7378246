/*
 * Centered progress dialog built from a fixed layout and theme, with a translucent status bar on
 * API 19 and later.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.allanor.assessment.R;

import java.lang.ref.WeakReference;

public class LoadingDialog extends Dialog {
    public static WeakReference<Context> contextRef;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static LoadingDialog create(Context context){
        // The context is kept in a static weak reference and read straight back; the caller's
        // argument still holds it strongly, so get returns that context here.
        contextRef = new WeakReference<>(context);
        LoadingDialog dialog = new LoadingDialog(contextRef.get(), R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.customprogressdialog);
        Window window = dialog.getWindow();
        window.getAttributes().gravity = Gravity.CENTER;//设置居中
        if (Build.VERSION.SDK_INT >= 19) {//设置状态栏透明
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        return dialog;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
