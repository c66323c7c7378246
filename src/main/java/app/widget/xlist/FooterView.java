package app.widget.xlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.assessment.R;

/**
 * 上拉加载更多的底部。Pulling up grows its bottom margin.
 * States: 0 more to load, 1 release to load, 2 loading.
 */
public class FooterView extends LinearLayout {

    private final View content;
    private final TextView hintView;
    private final View progressBar;

    public FooterView(Context context) {
        super(context);
        content = LayoutInflater.from(context).inflate(R.layout.xlist_footer, this, false);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        hintView = findViewById(R.id.xlistview_footer_hint);
        progressBar = findViewById(R.id.xlistview_footer_progress);
        setState(0);
    }

    public void setState(int state) {
        progressBar.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        hintView.setVisibility(state == 2 ? View.GONE : View.VISIBLE);
        hintView.setText(state == 1 ? "松开载入更多" : "查看更多");
    }

    public void setBottomMargin(int height) {
        if (height < 0) {
            return;
        }
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        params.bottomMargin = height;
        content.setLayoutParams(params);
    }

    public int getBottomMargin() {
        return ((LayoutParams) content.getLayoutParams()).bottomMargin;
    }

    /**
     * Collapses the footer to nothing; show brings it back.
     */
    public void hide() {
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        params.height = 0;
        content.setLayoutParams(params);
    }

    public void show() {
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        content.setLayoutParams(params);
    }
}
