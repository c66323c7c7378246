/*
 * Decodes image files off the UI thread, with optional downsampling, and stamps photos with a
 * time-and-place watermark. loadBitmap reads the screen size on the calling thread, decodes on a
 * ThreadUtils worker, and reports success or failure once through ThreadUtils.runOnUiThread.
 * drawWatermark draws on a mutable ARGB_8888 copy and returns it, so the source bitmap is left as
 * it was.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import app.thread.ThreadUtils;

import com.baidu.location.BDLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImageUtils {

    public interface SimpleImageCallback {
        void onSuccess(Bitmap bitmap);

        void onFailure();
    }

    /**
     * Decodes the image file on a worker thread and reports on the UI thread. Unless original is
     * set, the image is sampled down (by powers of two) until its longer side fits the screen's
     * longer side.
     */
    public static void loadBitmap(Context context, String path, boolean original, SimpleImageCallback callback) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The screen's longer side is the limit whatever the orientation, so portrait and
        // landscape images are treated alike.
        int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        ThreadUtils.execute(() -> {
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (!original) {
                    // The first pass reads only the dimensions and allocates no pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    int longer = Math.max(options.outWidth, options.outHeight);
                    int sample = 1;
                    // The sample doubles until the longer side fits. A 4000-pixel image against a
                    // 1920-pixel screen tries 4000, then 2000, then 1000, giving 4. If the
                    // dimensions cannot be read, the sample stays 1.
                    while (maxSide > 0 && longer / sample > maxSide) {
                        sample *= 2;
                    }
                    // Fresh options are made so inJustDecodeBounds from the first pass does not
                    // carry into the real decode.
                    options = new BitmapFactory.Options();
                    options.inSampleSize = sample;
                }
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (Throwable e) {
                // OutOfMemoryError included: reported as a failure.
                e.printStackTrace();
            }
            // A final copy is needed for the UI-thread lambda because bitmap is reassigned above.
            final Bitmap result = bitmap;
            ThreadUtils.runOnUiThread(() -> {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure();
                }
            });
        });
    }

    /**
     * Returns a copy of the photo with the time and the place (address, else coordinates) written
     * in white on a dark band at its bottom left. A null location writes the time only.
     */
    public static Bitmap drawWatermark(Context context, Bitmap source, BDLocation location) {
        // The copy must be mutable, because a Canvas can draw only on a mutable bitmap.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        List<String> lines = new ArrayList<>();
        lines.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        if (location != null) {
            // The address line is used when present; otherwise latitude and longitude are written
            // with six decimals each.
            if (location.getAddress() != null && StringUtils.isNotEmpty(location.getAddress().address)) {
                lines.add(location.getAddress().address);
            } else {
                lines.add(String.format(Locale.US, "%.6f, %.6f", location.getLatitude(), location.getLongitude()));
            }
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text scales with the photo, but never below 12dp.
        float textSize = Math.max(bitmap.getWidth() / 28f, 12 * context.getResources().getDisplayMetrics().density);
        paint.setTextSize(textSize);
        float margin = textSize / 2;
        float lineHeight = textSize * 1.3f;
        // The band holds one 1.3-size line per text line plus half a text size of margin above and
        // below. Two lines at 38.6px give about 100 + 38.6, so the band starts about 139px from
        // the bottom.
        float bandTop = bitmap.getHeight() - lines.size() * lineHeight - 2 * margin;

        // Black at alpha 100 out of 255, so the photo still shows through the band.
        paint.setColor(Color.argb(100, 0, 0, 0));
        canvas.drawRect(0, bandTop, bitmap.getWidth(), bitmap.getHeight(), paint);
        paint.setColor(Color.WHITE);
        // drawText positions by baseline, so the first line's baseline is one text size below the
        // band's top margin.
        float baseline = bandTop + margin + textSize;
        for (String line : lines) {
            canvas.drawText(line, margin, baseline, paint);
            baseline += lineHeight;
        }
        return bitmap;
    }
}
