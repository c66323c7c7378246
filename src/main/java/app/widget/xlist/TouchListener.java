package app.widget.xlist;

import android.view.MotionEvent;

/**
 * Receives the touch events of a list row while it is pressed (XListView hands them on, e.g. for
 * a row that slides sideways).
 */
public interface TouchListener {
    void onTouch(MotionEvent event);
}
