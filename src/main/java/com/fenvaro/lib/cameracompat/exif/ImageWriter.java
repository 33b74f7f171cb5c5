package com.fenvaro.lib.cameracompat.exif;

import androidx.exifinterface.media.ExifInterface;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a JPEG with the EXIF of the camera picture it was parsed from: its orientation and, when
 * the camera tagged one, its GPS location. A filtered picture comes back from the renderer
 * without them.
 */
public class ImageWriter {

    private static final String[] KEPT_TAGS = {
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_PROCESSING_METHOD};

    private final ExifInterface exif;

    ImageWriter(ExifInterface exif) {
        this.exif = exif;
    }

    int getRotationDegrees() {
        return exif.getRotationDegrees();
    }

    /**
     * Returns the size of the written file.
     */
    public int saveToPath(byte[] jpeg, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(jpeg);
        }
        ExifInterface target = new ExifInterface(path);
        for (String tag : KEPT_TAGS) {
            String value = exif.getAttribute(tag);
            if (value != null) {
                target.setAttribute(tag, value);
            }
        }
        target.saveAttributes();
        return (int) new File(path).length();
    }

    /**
     * The descriptor may be write-only, so the tagged JPEG is made in a temporary file first. The
     * descriptor is left open for its owner. Returns the byte count written.
     */
    public int saveToDescriptor(byte[] jpeg, FileDescriptor fileDesc) throws IOException {
        File temp = File.createTempFile("exif", ".jpg");
        try {
            saveToPath(jpeg, temp.getPath());
            byte[] tagged = FileUtils.readFileToByteArray(temp);
            new FileOutputStream(fileDesc).write(tagged);
            return tagged.length;
        } finally {
            temp.delete();
        }
    }
}
