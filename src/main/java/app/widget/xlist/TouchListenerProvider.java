package app.widget.xlist;

/**
 * A list item that wants the touch events of its row: XListView asks it for its listener when
 * the row is pressed.
 */
public interface TouchListenerProvider {
    TouchListener getTouchListener();
}
