/*
 * Reads a whole file into memory and returns its bytes encoded as Base64 text.
 */
package app.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64Utils {

    /**
     * The file's bytes as one line of Base64 (no data: prefix, no line breaks).
     */
    public static String encodeFileToBase64(String path) throws IOException {
        // try-with-resources closes the file even when reading fails, and the IOException goes on
        // to the caller.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // NO_WRAP matters because the default flags would insert line breaks into the output.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
    }
}
