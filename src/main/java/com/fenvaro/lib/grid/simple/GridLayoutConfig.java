/*
 * Holds a layout's outer margin, its inner cell spacing and its ordered list of cells;
 * EditGridView fetches cell i for child i.
 */
package com.fenvaro.lib.grid.simple;

import java.util.ArrayList;
import java.util.List;

/**
 * keep the layout params
 */
public class GridLayoutConfig {
    private int margin = 0;
    private int spacing = 0;
    private List<GridCell> cells = new ArrayList<GridCell>();

    public int getMargin() {
        return margin;
    }

    public void setMargin(int m) {
        margin = m;
    }

    public void setSpacing(int s) {
        spacing = s;
    }

    /**
     * The gap, in pixels, that each cell keeps inside its bounds.
     */
    public int getSpacing() {
        return spacing;
    }

    public GridCell getCell(int position) {
        // Positions at or past the end return null, which EditGridView treats as a child without a
        // cell; a negative position throws.
        return position < cells.size() ? cells.get(position) : null;
    }

    public void addCell(GridCell cell) {
        cells.add(cell);
    }

    public void removeCell(int position) {
        cells.remove(position);
    }
}
