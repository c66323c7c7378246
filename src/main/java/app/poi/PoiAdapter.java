/*
 * Shows PoiInfo results as rows of name and address, reusing recycled rows through a ViewHolder
 * kept as the row's tag. The constructor's list is the backing store itself: setData clears and
 * refills it and addData appends to it. The caller's list therefore changes too and must be
 * mutable. Each change calls notifyDataSetChanged so the list view redraws.
 */
package app.poi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.StringUtils;
import app.widget.holder.ViewHolder;

import com.allanor.assessment.R;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * 地图选点列表：每行显示地点名称和地址。A row without a name (the picked point itself) is titled
 * "当前位置".
 */
public class PoiAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<PoiInfo> items;
    /**
     * Inflated for each new row; the layout must contain views with the ids poi_name and
     * poi_address.
     */
    private final int layoutRes;

    public PoiAdapter(Context context, List<PoiInfo> items, int layoutRes) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutRes = layoutRes;
    }

    /**
     * Replaces the rows (first page of a search).
     */
    public void setData(List<PoiInfo> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends the rows (next page of a search).
     */
    public void addData(List<PoiInfo> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PoiInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable across setData or addData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, parent, false);
            holder = ViewHolder.create(convertView);
            // The holder is kept on the row so a recycled row skips the view lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PoiInfo poi = items.get(position);
        holder.setText(R.id.poi_name, StringUtils.isNotEmpty(poi.name) ? poi.name : "当前位置");
        TextView address = holder.setText(R.id.poi_address, poi.address);
        // A null or empty address hides the address view; a recycled row shows it again when its
        // next address is present, because visibility is set every time.
        address.setVisibility(StringUtils.isNotEmpty(poi.address) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
