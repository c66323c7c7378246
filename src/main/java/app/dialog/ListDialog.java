/*
 * Bottom sheet listing strings in a ListView through a SearchAdapter, with an optional highlighted
 * value and a click listener. createView inflates the layout, configures the list, builds the
 * adapter from the constructor's items and sizes the list. setItems and setSelectedValue then
 * update that same adapter. Dismissal drops the adapter, so the next setItems builds a new one.
 */
package app.dialog;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.util.ViewUtils;

import com.allanor.assessment.R;

import java.util.List;

public class ListDialog extends BottomDialog<ListDialog> {

    public ListView listView;
    public Activity activity;
    public List<String> items;
    public SearchAdapter adapter;
    public String selectedValue;
    public ListDialog.ItemClickListener itemClickListener = null;

    // ==============================================================================================
    // CONSTRUCTOR
    // ==============================================================================================

    public ListDialog(Activity activity, List<String> items) {
        super(activity);
        this.activity = activity;
        this.items = items;
    }

    // ==============================================================================================
    // EVENTS
    // ==============================================================================================

    private void dispatchItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A listener must be set before the first click, since this forwards without a null check.
        itemClickListener.onItemClick(adapterView, view, position, id);
    }

    // ==============================================================================================
    // METHODS
    // ==============================================================================================

    @Override
    public void dismiss() {
        // The animated dismiss is only started here; the adapter is detached immediately after,
        // not when the animation ends.
        super.dismiss();
        adapter = null;
        listView.setAdapter(null);
    }

    @Override
    public View createView() {
        setOutAnimation(null);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        View view = View.inflate(activity, R.layout.dialog_listviews_layout, null);
        listView = ViewUtils.findView(view, R.id.listView_item);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setVerticalScrollBarEnabled(false);
        // Needs listView assigned above, since setItems attaches the adapter to it.
        setItems(items);
        adjustListHeight(activity, listView, items);
        if (adapter != null) {
            // A value set before the view exists reaches the adapter here; later setSelectedValue
            // calls pass it on themselves.
            adapter.setSelectedItem(selectedValue);
            adapter.notifyDataSetChanged();
        }

        return view;
    }

    @Override
    public void setupViews() {
        listView.setOnItemClickListener((adapterView, view, position, id) ->
                dispatchItemClick(adapterView,view,position,id));
    }

    /**
     * Stored so createView can apply it when the adapter is made later; applied directly when an
     * adapter already exists.
     */
    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
        if (adapter != null) {
            adapter.setSelectedItem(selectedValue);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Lists of more than 8 items are capped at three fifths of the screen height, e.g. 1920 px
     * gives 3*1920/5 = 1152 px; shorter lists wrap their content. Multiplying before dividing
     * loses less than dividing first: 1922 px gives 1153 rather than 1152.
     */
    public final void adjustListHeight(Activity activity, ListView listView, List<String> items) {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int height;
        if (items != null && items.size() > 8) {
            DisplayMetrics d = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(d);
            height = 3*(d.heightPixels)/5;
        }else{
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        params.height = height;
        listView.setLayoutParams(params);
    }

    public void setItemClickListener(ListDialog.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Requires listView from createView. The first call creates and attaches the adapter; later
     * calls swap its items and refresh.
     */
    public void setItems(List<String> items) {
        if (adapter == null) {
            adapter = new SearchAdapter(activity, items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    // ==============================================================================================
    // INTERFACES
    // ==============================================================================================

    public interface ItemClickListener {
        void onItemClick(AdapterView<?> adapterView, View view, int position, long id);
    }
}
