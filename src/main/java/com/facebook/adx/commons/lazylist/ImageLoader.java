/*
 * Loads an image from a URL into a view through Glide, with the load tied to the given context.
 */
package com.facebook.adx.commons.lazylist;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads ad images from their URLs into views, through Glide.
 */
public class ImageLoader {
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Each call wraps the given context in a new loader.
     */
    public static ImageLoader getInstance(Context context) {
        return new ImageLoader(context);
    }

    public void DisplayImage(String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
