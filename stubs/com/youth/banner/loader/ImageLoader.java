/*
 * Stand-in for the Banner carousel library (com.youth.banner): makes and fills the ImageView of
 * each page. Subclasses load the picture; createImageView may be overridden for a custom view.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
