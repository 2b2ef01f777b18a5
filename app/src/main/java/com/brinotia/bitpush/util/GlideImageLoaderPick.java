/*
 * Serves the image picker library's loader interface with Glide loads for both normal display and
 * preview. Both methods route the same way: a null path does nothing, a path containing "http" is
 * parsed as a URI, and any other path is loaded as a local file. Both show default_loading as
 * placeholder and on error, and cache all versions on disk.
 */
package com.brinotia.bitpush.util;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.brinotia.bitpush.R;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

public class GlideImageLoaderPick implements ImageLoader {


    /**
     * Width and height from the picker are ignored, and unlike GlideImageLoader there is no
     * try/catch, so an exception from Glide.with reaches the picker's caller.
     */
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        if (path != null) {
            if (path.contains("http")) {
                Glide.with(activity).load(Uri.parse(path))
                        .apply(new RequestOptions()
                                .error(R.drawable.default_loading).placeholder(R.drawable.default_loading)
                                //缓存所有版本的图像
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(imageView);
            } else {
                Glide.with(activity).load(Uri.fromFile(new File(path)))
                        .apply(new RequestOptions()
                                .error(R.drawable.default_loading).placeholder(R.drawable.default_loading)
                                //缓存所有版本的图像
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(imageView);
            }
        }
    }
    /**
     * Identical to displayImage, so the preview gets no different sizing or cropping.
     */
    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        if (path != null) {
            if (path.contains("http")) {
                Glide.with(activity).load(Uri.parse(path))
                        .apply(new RequestOptions()
                                .error(R.drawable.default_loading)
                                .placeholder(R.drawable.default_loading)
                                //缓存所有版本的图像
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(imageView);
            } else {
                Glide.with(activity).load(Uri.fromFile(new File(path)))
                        .apply(new RequestOptions()
                                .error(R.drawable.default_loading)
                                .placeholder(R.drawable.default_loading)
                                //缓存所有版本的图像
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(imageView);
            }
        }
    }

    /**
     * Does nothing, so a request from the picker to clear memory leaves Glide's caches untouched.
     */
    @Override
    public void clearMemoryCache() {

    }
}
