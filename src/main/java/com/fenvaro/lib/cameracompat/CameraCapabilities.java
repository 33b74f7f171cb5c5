/*
 * Answers what an open Camera1 device supports by reading its Camera.Parameters on each call, with
 * nothing cached. cameraValue turns enum constants into Camera1 value strings, and CameraSettings
 * uses the same mapping. A mode therefore counts as supported, and can be set, only when that
 * string is in the camera's list. Sizes come back as VideoSize lists and modes as enum lists, and
 * a list the camera does not give yields an empty list. Vendor keys are read as raw strings and
 * parsed as numbers.
 */
package com.fenvaro.lib.cameracompat;

import android.hardware.Camera;
import android.util.Range;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What the open camera can do, read from its Camera1 parameters. ISO, exposure time and manual
 * focus use the vendor keys that Camera1 devices publish them under.
 */
@SuppressWarnings("deprecation")
public class CameraCapabilities {

    public enum Feature {
        VIDEO_SNAPSHOT,
        EXPOSURE_TIME,
        ISO,
        /** Manual focus distance. */
        APERTURE,
        FLASH,
        FOCUS_AREA,
        METERING_AREA,
    }

    public enum ExposureMode {
        AUTO,
    }

    public enum FlashMode {
        OFF,
        AUTO,
        ON,
        TORCH,
    }

    public enum FocusMode {
        AUTO,
        CONTINUOUS_PICTURE,
        MANUAL,
    }

    public enum WhiteBalance {
        AUTO,
        INCANDESCENT,
        FLUORESCENT,
        DAYLIGHT,
        CLOUDY_DAYLIGHT,
        TWILIGHT,
        SHADE,
    }

    public enum SceneMode {
        AUTO,
        ACTION,
        SPORTS,
        NIGHT,
        HDR,
        SUNSET,
        PARTY,
    }

    public enum Iso {
        AUTO,
        ISO100,
        ISO200,
        ISO400,
        ISO800,
        ISO1600,
        ISO3200,
        ISO6400,
        ISO12800,
        ISO25600,
    }

    /**
     * These keys are package-visible so CameraSettings writes the same keys. ISO support is judged
     * by KEY_ISO_VALUES being present, and exposure-time support by KEY_MAX_EXPOSURE_TIME.
     */
    static final String KEY_ISO = "iso";
    static final String KEY_ISO_VALUES = "iso-values";
    static final String KEY_EXPOSURE_TIME = "exposure-time";
    static final String KEY_MIN_EXPOSURE_TIME = "min-exposure-time";
    static final String KEY_MAX_EXPOSURE_TIME = "max-exposure-time";
    static final String KEY_FOCUS_POSITION = "manual-focus-position";
    static final String KEY_MAX_FOCUS_POSITION = "max-focus-pos-ratio";
    static final String KEY_VIDEO_SIZE = "video-size";

    private final Camera.Parameters parameters;

    CameraCapabilities(Camera.Parameters parameters) {
        this.parameters = parameters;
    }

    /**
     * The Camera1 name of a mode: the constant in lower case with '-' for '_' (CONTINUOUS_PICTURE
     * is "continuous-picture"); ISO values keep their case ("ISO100"), except "auto".
     */
    static String cameraValue(Enum<?> mode) {
        if (mode instanceof Iso && mode != Iso.AUTO) {
            return mode.name();
        }
        // For example, WhiteBalance.CLOUDY_DAYLIGHT becomes "cloudy-daylight". Locale.US keeps the
        // lower-casing from changing letters under locales with other case rules.
        return mode.name().toLowerCase(Locale.US).replace('_', '-');
    }

    public boolean isSupported(Feature feature) {
        switch (feature) {
            case VIDEO_SNAPSHOT:
                return parameters.isVideoSnapshotSupported();
            case EXPOSURE_TIME:
                return parameters.get(KEY_MAX_EXPOSURE_TIME) != null;
            case ISO:
                return parameters.get(KEY_ISO_VALUES) != null;
            case APERTURE:
                // Manual focus distance is reported as APERTURE: it counts as supported when
                // "manual" is in the focus-mode list.
                return parameters.getSupportedFocusModes().contains(cameraValue(FocusMode.MANUAL));
            case FLASH:
                List<String> flashModes = parameters.getSupportedFlashModes();
                // A flash counts only if it can fire on demand, so a list holding just "off" or
                // "torch" gives false.
                return flashModes != null && flashModes.contains(cameraValue(FlashMode.ON));
            case FOCUS_AREA:
                return parameters.getMaxNumFocusAreas() > 0;
            case METERING_AREA:
                return parameters.getMaxNumMeteringAreas() > 0;
        }
        // Reached only for a Feature without a case; each current constant returns above.
        return false;
    }

    public List<VideoSize> getSupportedPhotoSizes() {
        return toVideoSizes(parameters.getSupportedPictureSizes());
    }

    public List<VideoSize> getSupportedPreviewSizes() {
        return toVideoSizes(parameters.getSupportedPreviewSizes());
    }

    /** Cameras that list no video sizes record at their preview sizes. */
    public List<VideoSize> getSupportedVideoSizes() {
        List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
        return toVideoSizes(sizes != null ? sizes : parameters.getSupportedPreviewSizes());
    }

    public float getMaxZoomRatio() {
        if (!parameters.isZoomSupported()) {
            return 1f;
        }
        // Camera1 gives zoom ratios in hundredths, indexed by zoom step, so an entry of 400 at the
        // top step yields 4.0.
        return parameters.getZoomRatios().get(parameters.getMaxZoom()) / 100f;
    }

    public int getMaxExposureCompensation() {
        return parameters.getMaxExposureCompensation();
    }

    public int getMinExposureCompensation() {
        return parameters.getMinExposureCompensation();
    }

    public List<WhiteBalance> getSupportedWhiteBalances() {
        return supported(WhiteBalance.values(), parameters.getSupportedWhiteBalance());
    }

    public List<SceneMode> getSupportedSceneModes() {
        return supported(SceneMode.values(), parameters.getSupportedSceneModes());
    }

    public Range<Long> getExposureTimeRange() {
        // Both the min and max keys must be present, because parseDouble throws on a missing one.
        // Values are parsed as decimals and truncated, so "33333.9" gives 33333.
        return new Range<>((long) Double.parseDouble(parameters.get(KEY_MIN_EXPOSURE_TIME)),
                (long) Double.parseDouble(parameters.get(KEY_MAX_EXPOSURE_TIME)));
    }

    public float getMaxFocusDistance() {
        String max = parameters.get(KEY_MAX_FOCUS_POSITION);
        // 0 stands for no manual focus range when the key is absent.
        return max != null ? Float.parseFloat(max) : 0f;
    }

    private static List<VideoSize> toVideoSizes(List<Camera.Size> sizes) {
        List<VideoSize> result = new ArrayList<>();
        // A null list from the camera yields an empty list, so callers never receive null; the
        // order follows the camera's list.
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                result.add(new VideoSize(size.width, size.height));
            }
        }
        return result;
    }

    private static <T extends Enum<T>> List<T> supported(T[] modes, List<String> values) {
        List<T> result = new ArrayList<>();
        if (values != null) {
            // Walks the enum rather than the camera's list, so results follow declaration order
            // and ignore camera values with no constant. For example, ["daylight","auto","warm"]
            // gives [AUTO, DAYLIGHT].
            for (T mode : modes) {
                if (values.contains(cameraValue(mode))) {
                    result.add(mode);
                }
            }
        }
        return result;
    }
}
