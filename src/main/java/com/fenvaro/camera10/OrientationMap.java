/*
 * Static lookup tables keyed by Surface rotation constants, filled once in the static block. For
 * example, ROTATION_0 maps to 90 in rotations and to 270 in inverseRotations. Keys not in a table
 * read as 0 through SparseIntArray.get.
 */
package com.fenvaro.camera10;

import android.util.SparseIntArray;
import android.view.Surface;

public class OrientationMap {

    public static final SparseIntArray rotations;
    public static final SparseIntArray inverseRotations;
    static {
        rotations = new SparseIntArray();
        rotations.append(Surface.ROTATION_0, 90);
        rotations.append(Surface.ROTATION_90, 0);
        rotations.append(Surface.ROTATION_180, 270);
        rotations.append(Surface.ROTATION_270, 180);

        inverseRotations = new SparseIntArray();
        inverseRotations.append(Surface.ROTATION_0, 270);
        inverseRotations.append(Surface.ROTATION_90, 180);
        inverseRotations.append(Surface.ROTATION_180, 90);
        inverseRotations.append(Surface.ROTATION_270, 0);

    }
}
