/*
 * A dialog whose chained setters only store values; the whole view tree is built in code. onCreate
 * turns the stored values into a rounded white vertical panel with an optional title, optional
 * content and divider-separated item rows, then sizes and places the window. onAttachedToWindow
 * plays the show animation on that panel. dismiss holds back the real close until the dismiss
 * animation has ended, with a flag so overlapping calls start it only once.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.item.DialogAnimation;
import app.util.CommonUtils;

/**
 * 消息对话框：标题、内容和一列选项（各带调用方给的 id，点击关闭对话框）。
 * Built in code from the chained settings, which must be made before show.
 */
public class MessageDialog extends Dialog {

    private String title;
    private String content;
    private int textStyle = Typeface.NORMAL;
    private float titleTextSize = 18;
    private float contentTextSize = 14;
    private int textColor = Color.BLACK;
    private String[] items;
    private int[] itemIds;
    /**
     * dp2px turns this into the window's y offset; with CENTER gravity a positive value moves the
     * dialog down and 0 keeps it centred.
     */
    private int translationY;
    /**
     * The default 0 gives square corners.
     */
    private float cornerRadius;
    /**
     * This is multiplied by the display width in pixels, so 0.8 on a 1080-pixel-wide screen gives
     * an 864-pixel-wide window.
     */
    private float widthScale = 0.8f;
    private DialogAnimation showAnim;
    private DialogAnimation dismissAnim;
    /**
     * Created in onCreate and null before it; dismiss checks for null so a dialog that was never
     * created closes without animating.
     */
    private LinearLayout panel;
    /**
     * True while the dismiss animation runs, so further dismiss calls in that time are ignored
     * rather than starting it again.
     */
    private boolean dismissing;

    public MessageDialog(Context context) {
        super(context);
        // The window feature must be requested before any content is set, and content is set later
        // in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Callers show it only while this activity is alive.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    public MessageDialog title(String title) {
        this.title = title;
        return this;
    }

    public MessageDialog content(String content) {
        this.content = content;
        return this;
    }

    /**
     * Typeface style of the title, e.g. Typeface.BOLD.
     */
    public MessageDialog textStyle(int textStyle) {
        this.textStyle = textStyle;
        return this;
    }

    /** In sp. */
    public MessageDialog titleTextSize(float titleTextSize) {
        this.titleTextSize = titleTextSize;
        return this;
    }

    /** In sp, also used for the items. */
    public MessageDialog contentTextSize(float contentTextSize) {
        this.contentTextSize = contentTextSize;
        return this;
    }

    public MessageDialog textColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public MessageDialog items(String[] items) {
        this.items = items;
        return this;
    }

    /**
     * View ids of the items, in the same order, so the caller can find them.
     */
    public MessageDialog itemIds(int[] itemIds) {
        this.itemIds = itemIds;
        return this;
    }

    /** Vertical offset of the dialog from the centre, in dp. */
    public MessageDialog translationY(int translationY) {
        this.translationY = translationY;
        return this;
    }

    /** In dp. */
    public MessageDialog cornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    /** Width as a fraction of the screen width. */
    public MessageDialog widthScale(float widthScale) {
        this.widthScale = widthScale;
        return this;
    }

    public MessageDialog showAnim(DialogAnimation showAnim) {
        this.showAnim = showAnim;
        return this;
    }

    public MessageDialog dismissAnim(DialogAnimation dismissAnim) {
        this.dismissAnim = dismissAnim;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // A single 16dp value, in pixels, is used as the padding on every side of every text row.
        int padding = CommonUtils.dp2px(context, 16);
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(CommonUtils.dp2px(context, cornerRadius));
        panel.setBackground(background);

        // A null or empty title or content adds no row, so the panel may hold only items.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = newText(title, titleTextSize, padding);
            titleView.setTypeface(Typeface.DEFAULT, textStyle);
            panel.addView(titleView);
        }
        if (!TextUtils.isEmpty(content)) {
            panel.addView(newText(content, contentTextSize, padding));
        }
        if (items != null) {
            // Every item gets a 1-pixel divider above it, the first one too, which separates it
            // from the content row.
            for (int i = 0; i < items.length; i++) {
                View divider = new View(context);
                divider.setBackgroundColor(0xFFE5E5E5);
                panel.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                TextView item = newText(items[i], contentTextSize, padding);
                // Ids are matched to items by index; if itemIds is null or shorter, the remaining
                // items keep no id.
                if (itemIds != null && i < itemIds.length) {
                    item.setId(itemIds[i]);
                }
                // The click listener only closes the dialog, through the overridden dismiss, so
                // the dismiss animation still plays.
                item.setOnClickListener(v -> dismiss());
                panel.addView(item);
            }
        }
        setContentView(panel);

        Window window = getWindow();
        // The transparent window background lets only the panel's rounded white drawable show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is worked out once from the display metrics at creation, so a later rotation
        // does not resize it.
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthScale);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.y = CommonUtils.dp2px(context, translationY);
        window.setAttributes(params);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (showAnim != null) {
            // The end action is empty because the show animation needs nothing done when it
            // finishes.
            showAnim.play(panel, () -> { });
        }
    }

    /**
     * With a dismiss animation the dialog closes when it ends.
     */
    @Override
    public void dismiss() {
        // With no dismiss animation, or with the panel not yet built, the dialog closes at once.
        if (dismissAnim == null || panel == null) {
            super.dismiss();
        } else if (!dismissing) {
            dismissing = true;
            // The close runs from the animation's end callback and calls Dialog.dismiss directly,
            // skipping this override so the animation is not started again.
            dismissAnim.play(panel, () -> {
                dismissing = false;
                MessageDialog.super.dismiss();
            });
        }
    }

    /**
     * Builds a centred text row in the shared colour, with its size in sp and the shared padding;
     * the caller sets the title's typeface on top of it.
     */
    private TextView newText(String text, float sizeSp, int padding) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
