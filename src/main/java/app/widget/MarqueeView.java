/*
 * Vertical text ticker in which two stacked single-line TextViews take turns showing entries of a
 * message list, one sliding up and out while the other slides in from below. setmList, or
 * attaching the view to a window, triggers flip. flip fills the idle view with the next message
 * and starts both translate animations. When the enter animation ends, advanceIfDue calls flip
 * again, so the cycle repeats until enabled is cleared. messageIndex is the shared state: it
 * selects the next message and, by its parity, which view receives it.
 */
package app.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.util.CommonUtils;
import app.util.ListUtils;

import com.allanor.assessment.base.BaseActivity;

import java.util.List;

public class MarqueeView extends FrameLayout {


    public List<String>         messages;
    /**
     * Counts the messages placed so far. Taken modulo the list size it picks the next message, and
     * its parity picks the view that receives it.
     */
    public int                  messageIndex = 0;
    public boolean              enabled      = true;
    /**
     * Starts at zero, so the first advanceIfDue check always passes.
     */
    public long                 lastSwitchTime;
    public Animation            exitAnimation;
    public Animation            enterAnimation;
    public TextView             firstView;
    public TextView             secondView;
    public BaseActivity         activity;

    public MarqueeView(Context context) {
        this(context, null);

        initViews();
        initAnimations();
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initViews();
        initAnimations();
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        initAnimations();
    }



    public final void initAnimations() {
        exitAnimation = createAnimation(0, -1.0f);
        enterAnimation = createAnimation(1.0f, 0);
        enterAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                advanceIfDue();
            }
        });
    }

    public final void initViews() {
        // The context must be a BaseActivity, otherwise this cast throws ClassCastException.
        activity = (BaseActivity) getContext();
        firstView = getTextView();
        secondView = getTextView();

        // firstView is added last, so it draws on top until bringChildToFront reorders the two
        // views.
        addView(secondView);
        addView(firstView);
    }

    private TextView getTextView() {
        TextView tv = new TextView(getContext());
        tv.setLines(1);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);
        tv.setLayoutParams(params);
        tv.setCompoundDrawablePadding(10);//设置图片和text之间的间距
        tv.setPadding(0, CommonUtils.dp2px(getContext(),8),0, CommonUtils.dp2px(getContext(),8));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextColor(Color.parseColor("#5a5b5e"));
        tv.setBackgroundColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        return tv;
    }

    /**
     * Restarts from the first message. With ["A","B","C"], firstView gets "A" (index 1). flip then
     * puts "B" on secondView (index 2), and the next flip puts "C" on firstView. Before the view is
     * attached, that first flip is left to onAttachedToWindow.
     */
    public void setmList(List<String> messages){
        this.messages = messages;
        messageIndex = 0;
        fillNextMessage(firstView);
        if (isAttachedToWindow()) {
            flip();
        }
    }

    /**
     * Offsets are fractions of the view's own height: exit moves from 0 to -1 (up and out of
     * view), and enter moves from 1 to 0 (up from below). The 3000 ms start offset holds each
     * message before the 1000 ms slide, so one cycle takes about 4 s.
     */
    public final Animation createAnimation(float startY, float endY) {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, startY,
                Animation.RELATIVE_TO_SELF, endY);
        anim.setDuration(1000);
        anim.setStartOffset(3000);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }


    public final void fillNextMessage(TextView textView) {
        String nextMessage = getNextMessage();
        // Null or empty entries are not shown and do not advance messageIndex.
        if (!TextUtils.isEmpty(nextMessage)) {
            textView.setText(nextMessage);
            textView.setOnClickListener(v -> {
            });
            messageIndex++;
        }
    }

    public void flip() {
        // With only one message nothing flips, so the single entry placed by setmList stays still.
        if(ListUtils.isEmpty(messages)||messages.size()<=1){
            return;
        }
        View visibleView = null;
        // On an even index, firstView takes the message and slides in while secondView slides out.
        // An odd index is the mirror case. Both views share the same two Animation objects.
        if (messageIndex % 2 == 0) {
            fillNextMessage(firstView);
            secondView.startAnimation(exitAnimation);
            firstView.startAnimation(enterAnimation);
            visibleView = secondView;
        } else {
            fillNextMessage(secondView);
            firstView.startAnimation(exitAnimation);
            secondView.startAnimation(enterAnimation);
            visibleView = firstView;
        }
        // The view moving out is raised above the one moving in.
        bringChildToFront(visibleView);
    }

    private String getNextMessage() {
        if (messages == null || messages.isEmpty()) {
            return null;
        }

        // The modulo wraps around the list: with three messages, index 3 returns the first message
        // again.
        return messages.get(messageIndex % messages.size());
    }

    public final void advanceIfDue() {
        if (!enabled) {
            return;
        }
        //两次切换之间至少间隔1秒
        if ((System.currentTimeMillis() - lastSwitchTime) < 1000) {
            return;
        }

        // Only flips started here update the timestamp. Flips from setmList and onAttachedToWindow
        // do not.
        lastSwitchTime = System.currentTimeMillis();
        flip();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the first transition for a list that was given before attachment, because
        // setmList only flips when the view is already attached.
        flip();
    }
}
