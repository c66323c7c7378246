package app.widget.xlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.assessment.R;

/**
 * 下拉刷新的头部。Its visible height follows the pull; the content sits at its bottom.
 * States: 0 pull to refresh, 1 release to refresh, 2 refreshing.
 */
public class HeaderView extends LinearLayout {

    private final View container;
    private final TextView hintView;
    private final View progressBar;

    public HeaderView(Context context) {
        super(context);
        container = LayoutInflater.from(context).inflate(R.layout.xlist_header, this, false);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        hintView = findViewById(R.id.xlistview_header_hint);
        progressBar = findViewById(R.id.xlistview_header_progress);
        setState(0);
    }

    public void setState(int state) {
        progressBar.setVisibility(state == 2 ? View.VISIBLE : View.INVISIBLE);
        if (state == 2) {
            hintView.setText("正在刷新...");
        } else if (state == 1) {
            hintView.setText("松开刷新数据");
        } else {
            hintView.setText("下拉刷新");
        }
    }

    public void setVisiableHeight(int height) {
        LayoutParams params = (LayoutParams) container.getLayoutParams();
        params.height = Math.max(0, height);
        container.setLayoutParams(params);
    }

    public int getVisiableHeight() {
        return container.getLayoutParams().height;
    }
}
