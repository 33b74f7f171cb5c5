package com.fenvaro.lib.grid.simple;

/**
 * A point of a layout file, as fractions of the area it lies in (0 to 1 on each axis).
 */
public class GridCoordinate {
    public final float x;
    public final float y;

    public GridCoordinate(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
