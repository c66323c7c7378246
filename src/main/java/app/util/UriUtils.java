package app.util;

import android.content.Context;
import android.net.Uri;

public class UriUtils {

    /**
     * File path for the uri; see {@link UriPathHelper#getPath(Context, Uri)}.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        return UriPathHelper.getPath(context, uri);
    }
}
