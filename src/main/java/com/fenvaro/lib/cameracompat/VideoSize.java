package com.fenvaro.lib.cameracompat;

import androidx.annotation.NonNull;

/**
 * A camera size with its aspect ratio. Sorting puts the largest area first.
 */
public class VideoSize implements Comparable<VideoSize> {

    private final int width;
    private final int height;
    /** The ratio of this size, or null when it is none of the known ratios. */
    public final AspectRatio aspectRatio;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.aspectRatio = AspectRatio.of(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int compareTo(@NonNull VideoSize other) {
        return Long.compare((long) other.width * other.height, (long) width * height);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VideoSize)) {
            return false;
        }
        VideoSize other = (VideoSize) o;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @NonNull
    @Override
    public String toString() {
        return width + "x" + height;
    }
}
