package app.widget.pager;

import android.util.SparseArray;
import android.view.View;

/**
 * Page views taken off a pager, kept per view type to be handed back to getView as convertView.
 * A view is preferably given back to the position it last showed.
 */
public class RecycleBin {

    private SparseArray<View>[] scrapViews;

    @SuppressWarnings("unchecked")
    public void setViewTypeCount(int viewTypeCount) {
        scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray<>();
        }
    }

    public void addScrapView(View view, int position, int viewType) {
        if (viewType >= 0 && viewType < scrapViews.length) {
            scrapViews[viewType].put(position, view);
        }
    }

    /**
     * @return the view last shown at position, else any view of this type, else null
     */
    public View getScrapView(int position, int viewType) {
        if (viewType < 0 || viewType >= scrapViews.length) {
            return null;
        }
        SparseArray<View> scrap = scrapViews[viewType];
        if (scrap.size() == 0) {
            return null;
        }
        int index = scrap.indexOfKey(position);
        if (index < 0) {
            index = scrap.size() - 1;
        }
        View view = scrap.valueAt(index);
        scrap.removeAt(index);
        return view;
    }

    public void clearScrap() {
        for (SparseArray<View> scrap : scrapViews) {
            scrap.clear();
        }
    }
}
