package com.fenvaro.lib.cameracompat.exif;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the EXIF of a camera JPEG.
 */
public final class ExifUtil {

    private ExifUtil() {
    }

    public static ImageWriter parse(byte[] jpeg) {
        try {
            return new ImageWriter(new ExifInterface(new ByteArrayInputStream(jpeg)));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The clockwise rotation in degrees: 0, 90, 180 or 270.
     */
    public static int getOrientation(ImageWriter writer) {
        return writer.getRotationDegrees();
    }
}
