package com.fenvaro.lib.cameracompat;

/**
 * The camera API a driver uses; AUTO lets CameraFactory choose.
 */
public enum CameraType {
    AUTO,
    API_1,
    API_2,
}
