package net.fenvaro.kximagefilter.filtershow;

import com.fenvaro.lib.cameracompat.CameraStorage;

/** What the camera tells the photo editor before it opens the gallery. */
public class FilterShowConfig {

    /**
     * The folder edited photos are saved in, in CameraStorage's form: a RELATIVE_PATH such as
     * "DCIM/Camera" under scoped storage, else an absolute path. The camera sets it to its own
     * save folder.
     */
    public static String savePath = CameraStorage.cameraDir;
}
