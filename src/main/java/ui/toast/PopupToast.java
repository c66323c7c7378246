/*
 * Shows toast-styled messages in a PopupWindow anchored to an activity's decor view. Each show
 * call first cancels whatever ToastManager holds as current, then builds a fresh non-focusable
 * popup from the toast layout. It schedules a Timer to dismiss the popup after 2000 ms, or after
 * 3500 ms when ToastManager.durationFlag is nonzero. The instance then registers itself as
 * ToastManager.currentToast, and the timer checks that field so an older timer cannot close a
 * newer toast. The context must be an Activity, because it is cast to one to get the window and to
 * reach the UI thread.
 */
package ui.toast;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allanor.assessment.R;

import java.util.Timer;
import java.util.TimerTask;

public class PopupToast extends AbstractToast {
    private PopupWindow popupWindow;
    private Context context;

    private int xOffset, yOffset;
    private int animationStyle = android.R.style.Animation_Toast;
    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    private Timer dismissTimer;

    {
        // Lifts the popup 80 dp above the bottom edge, with the default bottom-centre gravity.
        yOffset = dpToPx(80f);
    }

    public PopupToast(Context context) {
        this.context = context;
    }

    @Override
    public AbstractToast showText(String msg) {
        // This runs before popupWindow is replaced, so when this instance is already current, its
        // previous window and timer are the ones cancelled.
        ToastManager.cancelCurrent();
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.layout_system_toast, null);
        TextView message = contentView.findViewById(R.id.message);
        message.setText(msg);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        // The transparent background and disabled clipping let the inflated layout draw its own
        // shape, and let it extend past the screen edges if the offsets push it there.
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(false);
        popupWindow.setAnimationStyle(animationStyle);

        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), gravity, xOffset, yOffset);

        dismissTimer = new Timer();
        // durationFlag is read on each show: 0 gives 2000 ms, and any other value gives 3500 ms.
        int duration = ToastManager.durationFlag == 0 ? 2000 : 3500;
        // The Timer fires on a background thread, so dismissal is posted to the UI thread where
        // the popup window may be touched. It dismisses only while this toast is still current.
        dismissTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ToastManager.currentToast == PopupToast.this) {
                            ToastManager.cancelCurrent();
                        }
                    }
                });
            }
        }, duration);

        // Registering as current lets the timer's identity check and a later cancelCurrent reach
        // this toast.
        ToastManager.currentToast = this;

        return this;
    }

    @Override
    public AbstractToast showResource(int resId) {
        // Same steps as showText, except that the message text comes from a resource id.
        ToastManager.cancelCurrent();
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.layout_system_toast, null);
        TextView message = contentView.findViewById(R.id.message);
        message.setText(resId);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(false);
        popupWindow.setAnimationStyle(animationStyle);

        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), gravity, xOffset, yOffset);

        dismissTimer = new Timer();
        int duration = ToastManager.durationFlag == 0 ? 2000 : 3500;
        dismissTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ToastManager.currentToast == PopupToast.this) {
                            ToastManager.cancelCurrent();
                        }
                    }
                });
            }
        }, duration);

        ToastManager.currentToast = this;

        return this;
    }

    @Override
    public AbstractToast cancel() {
        // Both fields start null, so cancel also works before any show.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (dismissTimer != null) {
            dismissTimer.cancel();
        }
        return this;
    }

    public int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; e.g. 80 dp at density 2.625 is
        // 210.5, which gives 210.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
