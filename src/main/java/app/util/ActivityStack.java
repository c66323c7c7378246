/*
 * Keeps one process-wide stack of BaseActivity objects and reports changes to one optional
 * listener. addActivity pushes an activity and creates the stack on first use. removeActivity and
 * finishActivity take activities out, and getTopActivity reads the most recently added one. Every
 * field is static, so all callers share this state whether or not they go through getInstance. The
 * other methods expect addActivity to have run at least once, because the stack starts out null.
 */
package app.util;

import com.allanor.assessment.base.BaseActivity;

import java.util.Stack;

/**
 * Activity堆栈
 */
public class ActivityStack {
    // 监听器
    public static StackListener listener;
    /**
     * 栈实例
     */

    public static ActivityStack instance;
    /**
     * Created by addActivity when it is first called; stays null until then.
     */
    public static Stack<BaseActivity> activityStack;

    /**
     * 获取单例对象
     */
    public static ActivityStack getInstance() {
        // Lazy creation with no synchronization; the object carries no state of its own, because
        // all fields are static.
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }


    /**
     * 获得当前栈顶Activity
     */
    public BaseActivity getTopActivity() {
        BaseActivity activity = null;
        // Stack extends Vector, so lastElement is the top entry, the activity added last; returns
        // null for an empty stack.
        if (!activityStack.empty()) {
            activity = activityStack.lastElement();
        }
        return activity;
    }

    /**
     * 使用finish，则清除此Activity
     */
    public void removeActivity(BaseActivity ac) {
        try {
            if (ac != null) {
                // Any exception here, including one thrown by a listener, is swallowed by the
                // empty catch below.
                activityStack.remove(ac);
                if (listener != null) {
                    listener.onActivityRemoved(ac);
                    // The empty-stack notice fires only when a listener is set and only after a
                    // removal through this method, never from finishActivity.
                    if (activityStack.isEmpty()) {
                        listener.onStackEmpty();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 结束并从栈中移除
     */
    public void finishActivity(BaseActivity ac) {
        if (ac != null) {
            // The activity is asked to finish itself before it is dropped from the stack; no
            // listener callback fires on this path.
            ac.finishActivity();
            activityStack.remove(ac);
        }
    }

    /**
     * 添加到栈
     */
    public void addActivity(BaseActivity ac) {
        if (activityStack == null) {
            activityStack = new Stack<BaseActivity>();
        }
        // Duplicates are kept: adding the same activity twice gives two entries, and one remove
        // call drops only the first.
        activityStack.add(ac);
        if (listener != null) {
            listener.onActivityAdded(ac);
        }
    }


    public interface StackListener {
        void onActivityAdded(BaseActivity ac);

        void onActivityRemoved(BaseActivity ac);

        void onStackEmpty();
    }

}
