/*
 * A HashMap from string keys to any values, with typed getters that convert loosely instead of
 * throwing.
 */
package app.util;

import java.util.HashMap;

/**
 * Parameters handed from one screen to another. Values keep the type they were put with; the
 * getters convert what they can and fall back to null / 0 / false for a missing key.
 */
public class ParamMap extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public String getString(String key) {
        Object value = get(key);
        // Any non-null value becomes its String.valueOf text, so the Integer 5 gives "5".
        return value == null ? null : String.valueOf(value);
    }

    public int getInt(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            // Numbers are narrowed with intValue, so 3.9 gives 3; text is trimmed and parsed, so "
            // 42 " gives 42, while "abc" or a value beyond int range gives 0.
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Text counts as true only when, after trimming, it reads true in any case; everything
        // else, "1" included, is false.
        return value != null && "true".equalsIgnoreCase(value.toString().trim());
    }
}
