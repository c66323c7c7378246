/*
 * List adapter that shows each string in items as a text row. It colors the row matching
 * selectedItem red and all other rows with the black_4 color. Rows are recycled through a
 * ViewHolder stored as the view tag.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.CommonUtils;

import com.allanor.assessment.R;

import java.util.List;

public class SearchAdapter extends BaseAdapter{
    public Context context;
    public List<String> items;
    public LayoutInflater inflater;
    public String selectedItem;

    public SearchAdapter(Context context, List<String>items){
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Refreshes the list at once so the highlight moves to the new selection.
     */
    public void setSelectedItem(String selectedItem){
        this.selectedItem = selectedItem;
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the list without notifying the adapter, unlike setSelectedItem, so the rows change
     * only on the next refresh.
     */
    public void setItems(List<String>items){
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null here and 0 from getItemId; getView reads rows from items by position instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = items.get(position);
        ViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_search_layout, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.textView_search);
            holder.lineLayout = (LinearLayout) convertView.findViewById(R.id.linear_line);
            convertView.setTag(holder);
        }else{
            holder  = (ViewHolder) convertView.getTag();
        }
        // The first row gets no margins and every other row gets 20 dp on the left and right,
        // applied to the row's line layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if(position == 0){
            params.setMargins(0,0,0,0);
        }else{
            params.setMargins(CommonUtils.dp2px(context,20),0,CommonUtils.dp2px(context,20),0);
        }
        // TextUtils.equals treats two nulls as equal, so with no selection only a null item would
        // be highlighted.
        if(TextUtils.equals(selectedItem,item)){
            holder.textView.setTextColor(CommonUtils.getColor(context,R.color.red_ff0000));
        }else{
            holder.textView.setTextColor(CommonUtils.getColor(context,R.color.black_4));
        }
        holder.lineLayout.setLayoutParams(params);
        holder.textView.setText(item);

        return convertView;
    }

    public static class ViewHolder{
        public TextView textView;
        public LinearLayout lineLayout;
    }
}
