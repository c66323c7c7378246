package app.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * A folder under the app's external files folder (the internal files folder when external
     * storage is not there), created when missing.
     */
    public static File getExternalFile(Context context, String subPath) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, subPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
