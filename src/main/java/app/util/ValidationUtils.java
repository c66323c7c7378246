package app.util;

public class ValidationUtils {

    public static boolean isEmpty(CharSequence text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return StringUtils.isNotEmpty(text);
    }

    public static boolean isNotNull(Object value) {
        return value != null;
    }

    /**
     * Joins the parts with the separator, e.g. {"image/*", "video/*"} and ',' give "image/*,video/*".
     */
    public static String join(String[] parts, char separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(parts[i]);
        }
        return builder.toString();
    }
}
