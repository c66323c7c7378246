package app.widget.indicator.transition;

import android.view.View;
import android.widget.TextView;

import app.widget.indicator.TabIndicator;

import com.allanor.assessment.R;

/**
 * Colours the tab title (R.id.tab_text of the tab view) with the selected or unselected colour.
 */
public class ColorTransitionListener implements TabIndicator.OnTransitionListener {

    private int selectedColor;
    private int unselectedColor;

    public ColorTransitionListener setColors(int selectedColor, int unselectedColor) {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        return this;
    }

    @Override
    public void onTransition(View tabView, int position, boolean selected) {
        TextView title = tabView.findViewById(R.id.tab_text);
        if (title != null) {
            title.setTextColor(selected ? selectedColor : unselectedColor);
        }
    }
}
