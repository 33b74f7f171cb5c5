package app.video.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Draws a thumbnail into a list's image: a picture file, or a frame of a video file.
 */
public class ImageLoader {

    public static void load(String path, ImageView imageView) {
        Glide.with(imageView).load(path).centerCrop().into(imageView);
    }
}
