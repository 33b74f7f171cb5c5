package com.fenvaro.lib.grid.simple;

import android.graphics.Path;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell of a layout: its origin and size as fractions of the grid's content area, a padding in
 * pixels, and an optional clip shape for the photo drawn in it.
 */
public class GridCell {
    private int padding;
    private final List<GridCoordinate> coordinates = new ArrayList<GridCoordinate>();
    private final List<GridCoordinate> clipCoordinates = new ArrayList<GridCoordinate>();
    private float width;
    private float height;
    private String clipShader;
    private int polygonSides;
    private boolean innerClip;

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void addCoordinate(GridCoordinate coordinate) {
        coordinates.add(coordinate);
    }

    public void addClipCoordinate(GridCoordinate coordinate) {
        clipCoordinates.add(coordinate);
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setClipShader(String clipShader) {
        this.clipShader = clipShader;
    }

    public void setPolygonSides(int polygonSides) {
        this.polygonSides = polygonSides;
    }

    public void setInnerClip(boolean innerClip) {
        this.innerClip = innerClip;
    }

    /**
     * True when the photo shows only inside the clip shape, false when the shape is cut out of it.
     */
    public boolean isInnerClip() {
        return innerClip;
    }

    /**
     * The cell in a content area of the given size: from the first coordinate, measure wide and
     * high, less the padding on each side. Example: (0.5, 0) measuring 0.5 x 1 in 700 x 700 gives
     * (350, 0, 700, 700).
     */
    public Rect computeBounds(int contentWidth, int contentHeight) {
        GridCoordinate origin = coordinates.get(0);
        Rect bounds = new Rect(Math.round(origin.x * contentWidth), Math.round(origin.y * contentHeight),
                Math.round((origin.x + width) * contentWidth), Math.round((origin.y + height) * contentHeight));
        bounds.inset(padding, padding);
        return bounds;
    }

    /**
     * The "polygon" clip in a cell of the given size: a regular polygon with its first corner at
     * the top, inscribed in the box between the two clip coordinates (fractions of the cell), or in
     * the whole cell when they are not given. Null when the cell has no polygon clip.
     */
    public Path buildClipPath(int cellWidth, int cellHeight) {
        if (!"polygon".equals(clipShader)) {
            return null;
        }
        float left = 0, top = 0, right = 1, bottom = 1;
        if (clipCoordinates.size() == 2) {
            left = clipCoordinates.get(0).x;
            top = clipCoordinates.get(0).y;
            right = clipCoordinates.get(1).x;
            bottom = clipCoordinates.get(1).y;
        }
        float centerX = (left + right) / 2 * cellWidth;
        float centerY = (top + bottom) / 2 * cellHeight;
        float radiusX = (right - left) / 2 * cellWidth;
        float radiusY = (bottom - top) / 2 * cellHeight;
        Path path = new Path();
        for (int i = 0; i < polygonSides; i++) {
            double angle = 2 * Math.PI * i / polygonSides - Math.PI / 2;
            float x = centerX + radiusX * (float) Math.cos(angle);
            float y = centerY + radiusY * (float) Math.sin(angle);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }
}
