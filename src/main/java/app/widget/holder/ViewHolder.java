/*
 * Wraps one root view and caches its children by id in a SparseArray, so each findViewById runs
 * once. The setters look views up through that cache.
 */
package app.widget.holder;

import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class ViewHolder {
    public SparseArray<View> views;
    public View itemView;

    public ViewHolder(View itemView) {
        this.itemView = itemView;
        this.views = new SparseArray<>();
    }

    public static ViewHolder create(View itemView) {
        return new ViewHolder(itemView);
    }


    /**
     * The cast is unchecked, so asking for the wrong type throws ClassCastException where the
     * result is assigned. An id absent from itemView caches null, which counts as a miss, so the
     * search repeats and the setters throw NullPointerException.
     */
    public <T extends View> T findView(@IdRes int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        findView(viewId).setOnClickListener(listener);
    }

    public TextView setTextRes(int viewId, @StringRes int resId) {
        TextView view = findView(viewId);
        view.setText(resId);
        return view;
    }

    public TextView setText(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return view;
    }

    /**
     * color goes straight to setTextColor, so it must be a color value, not a resource id.
     */
    public void setTextColor(int viewId, int color) {
        ((TextView) findView(viewId)).setTextColor(color);
    }
}
