/*
 * Loads an image into an ImageView through Glide, either from a URL or from a local resource id,
 * optionally resized. Each overload first shows the given placeholder resource at once, then
 * starts an asynchronous request whose custom target alone writes the result into the view. On
 * failure or clear, the view keeps whatever it already shows. The two overloads differ only in the
 * source and in the disk cache setting.
 */
package com.telmemex.yh.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * @Package: com.telmemex.yh.utils
 * @ClassName: ImageUtils
 * @Description: 图片加载
 */
public class ImageUtils {
    /**
     * @param context
     * @param url          图片url
     * @param errorPicture 加载前显示的图片
     * @param view         显示的view
     * @param width        宽度
     * @param height       高度
     */
    public static void loadImgBySize(Context context, String url, final int errorPicture, final ImageView view,
                                     int width, int height) {
        // With no view there is nothing to show, so neither the placeholder nor the request is
        // started.
        if (view == null) {
            return;
        }
        try {
            // Ids of zero or below mean no placeholder; any exception from setting it, such as a
            // missing resource, is swallowed so the load still runs.
            if (errorPicture > 0) {
                view.setImageResource(errorPicture);
            }
        } catch (Exception e) {
        }
        RequestOptions options = new RequestOptions();
        // Lets Glide choose what to cache on disk for remote URLs; only this URL overload sets a
        // disk strategy.
        options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        // Both sizes must be positive to resize; for example 200 by 0 loads at the source size.
        if (width > 0 && height > 0) {
            options.override(width, height);
        }
        try {
            // Bound to the view's context, so the request follows that view's lifecycle; any
            // exception here is dropped. The target is kept on the view, so a new load into the
            // same view cancels the one still running.
            Glide.with(view.getContext())
                    .load(url)
                    .apply(options)
                    .into(new CustomViewTarget<ImageView, Drawable>(view) {
                        // Left empty, so when the request is cleared the view keeps its last
                        // drawable instead of being blanked.
                        @Override
                        protected void onResourceCleared(Drawable placeholder) {
                        }

                        // Left empty, so after a failed load the placeholder set above stays
                        // visible and acts as the error image.
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                        }

                        @Override
                        public void onResourceReady(Drawable resource,
                                                    Transition<? super Drawable> transition) {
                            // A custom target does not start animations by itself, so a GIF result
                            // is started here after being set.
                            view.setImageDrawable(resource);
                            if (resource instanceof GifDrawable) {
                                ((GifDrawable) resource).start();
                            }
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * @param context
     * @param resId        本地资源图片
     * @param errorPicture 加载前显示的图片
     * @param view         显示的view
     * @param width        宽度
     * @param height       高度
     */
    public static void loadImgBySize(Context context, int resId, final int errorPicture, final ImageView view,
                                     int width, int height) {
        // Same guard, placeholder and resize rules as the URL overload; only the source and the
        // cache setting differ.
        if (view == null) {
            return;
        }
        try {
            if (errorPicture > 0) {
                view.setImageResource(errorPicture);
            }
        } catch (Exception e) {
        }
        RequestOptions options = new RequestOptions();
        // No disk strategy is set here, so Glide's default applies to local resources.
        if (width > 0 && height > 0) {
            options.override(width, height);
        }
        try {

            // Same lifecycle binding and target behavior as the URL overload; any exception is
            // dropped.
            Glide.with(view.getContext())
                    .load(resId)
                    .apply(options)
                    .into(new CustomViewTarget<ImageView, Drawable>(view) {
                        @Override
                        protected void onResourceCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                        }

                        @Override
                        public void onResourceReady(Drawable resource,
                                                    Transition<? super Drawable> transition) {
                            // Sets the drawable and starts it when it is a GIF, since this target
                            // never does that on its own.
                            view.setImageDrawable(resource);
                            if (resource instanceof GifDrawable) {
                                ((GifDrawable) resource).start();
                            }
                        }
                    });
        } catch (Exception e) {
        }
    }
}
