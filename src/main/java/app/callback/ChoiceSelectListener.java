/*
 * Callback reporting a chosen position together with its string value.
 */
package app.callback;

public interface ChoiceSelectListener {
    void onChoiceSelected(int selectedPosition, String data);
}
