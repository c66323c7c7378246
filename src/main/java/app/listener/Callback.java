/*
 * Declares a single action with no arguments and no result, run through execute().
 */
package app.listener;

public interface Callback {
    void execute();
}
