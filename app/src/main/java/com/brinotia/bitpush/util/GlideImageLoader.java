/*
 * Loads images into ImageView widgets with Glide for the app's own image-loader interface. Every
 * public entry goes to one of three private loaders: a plain loader for string paths, a
 * circle-cropped loader for string paths, and a circle-cropped loader for drawable resource ids.
 * String paths containing "http" are parsed as URIs, and all other paths are read as local files.
 * Each request shows default_loading while loading and on error, and caches all versions on disk.
 */
package com.brinotia.bitpush.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.brinotia.bitpush.R;

import java.io.File;

import okhttp3.logging.HttpLoggingInterceptor;

public class GlideImageLoader implements com.brinotia.bitpush.interfaces.ImageLoader {

    /**
     * Only logs an init message through OkHttp's default logger; the class has no fields, so one
     * instance can serve any number of views.
     */
    public GlideImageLoader() {
        HttpLoggingInterceptor.Logger.DEFAULT.log("GlideImageLoader init");
    }

    /**
     * Width and height are ignored, and Glide sizes the image from the target view.
     */
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        displayMyImage(activity, path, imageView);
    }

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        displayMyImage(context, path, imageView);
    }

    /**
     * Uses the same routing as displayImage, but the result is cropped to a circle.
     */
    public void displayImageHeader(Context context, String path, ImageView imageView) {
        displayMyImageHeader(context, path, imageView);
    }

    public void displayImageHeader1(Context context, int res, ImageView imageView) {
        displayMyImageHeader1( context,  res,  imageView);
    }

    /**
     * Takes a resource id rather than a path, so there is no null or scheme check.
     */
    private void displayMyImageHeader1(Context context, int res, ImageView imageView) {
        try{
            Glide.with(context)//上下文
                    .load(res)  //待加载的资源
                    // 设置请求选项为图片添加占位符
                    .apply(new RequestOptions().circleCrop().error(R.drawable.default_loading).placeholder(R.drawable.default_loading)
                            //缓存所有版本的图像
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(imageView);//图片显示的容器
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void displayMyImageHeader(Context ctx, String url, ImageView iv) {
        // A null url returns without touching the view, which keeps whatever it showed before.
        if (url != null) {
            try{
                // Matches "http" anywhere, so both http and https URLs go here; "/sdcard/a.jpg"
                // falls to the file branch.
                if (url.contains("http")) {
                    Glide.with(ctx).load(Uri.parse(url))
                            .apply(new RequestOptions()
                                    .circleCrop().error(R.drawable.default_loading).placeholder(R.drawable.default_loading)
                                    //缓存所有版本的图像
                                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(iv);
                } else {
                    Glide.with(ctx).load(Uri.fromFile(new File(url)))
                            .apply(new RequestOptions()
                                    .circleCrop().error(R.drawable.default_loading).placeholder(R.drawable.default_loading)
                                    //缓存所有版本的图像
                                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(iv);
                }
            }catch (Exception e){
                // Exceptions thrown while building the request, such as from Glide.with, are
                // printed and swallowed.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void clearMemoryCache() {

    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        displayMyImage(activity, path, imageView);
    }

    /**
     * Same null check, routing and error handling as displayMyImageHeader, minus circleCrop, so
     * the image keeps its own shape.
     */
    private void displayMyImage(Context ctx, String url, ImageView iv) {
        if (url != null) {
            try{
                if (url.contains("http")) {
                    Glide.with(ctx).load(Uri.parse(url))
                            .apply(new RequestOptions()
                                    .error(R.drawable.default_loading).placeholder(R.drawable.default_loading)
                                    //缓存所有版本的图像
                                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(iv);
                } else {
                    Glide.with(ctx).load(Uri.fromFile(new File(url)))
                            .apply(new RequestOptions()
                                    .error(R.drawable.default_loading).placeholder(R.drawable.default_loading)
                                    //缓存所有版本的图像
                                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(iv);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
