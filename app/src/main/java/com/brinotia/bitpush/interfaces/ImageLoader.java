/*
 * Declares how the app loads images into an ImageView: from a path, optionally at a given width
 * and height, as a preview, and with a call to clear the memory cache.
 */
package com.brinotia.bitpush.interfaces;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

/**
 * The app's image loader, implemented by GlideImageLoader.
 */
public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void displayImage(Context context, String path, ImageView imageView);

    void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
