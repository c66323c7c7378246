/*
 * StatusBarHelper reads this in apply() to set or clear the full-screen window and visibility
 * flags.
 */
package app.ui.bar;

/**
 * Whether the system bars show (FLAG_SHOW_BAR) or are hidden for a full-screen page
 * (FLAG_HIDE_BAR: status and navigation bar both, back on a swipe from the edge).
 */
public enum BarFlag {
    FLAG_SHOW_BAR,
    FLAG_HIDE_BAR
}
