/*
 * Integer resource identifiers kept as constants; getIconsForCount opens
 * editer_grid_layout_icons_for_count as a typed array whose entries name the icon array for each
 * count.
 */
package com.fenvaro.lib.grid.simple;

public final class GridLayoutIds {
    public static final int editer_grid_layout_icons_for_2 = 2130903044;
    public static final int editer_grid_layout_icons_for_3 = 2130903045;
    public static final int editer_grid_layout_icons_for_4 = 2130903046;
    public static final int editer_grid_layout_icons_for_5 = 2130903047;
    public static final int editer_grid_layout_icons_for_6 = 2130903048;
    public static final int editer_grid_layout_icons_for_7 = 2130903049;
    public static final int editer_grid_layout_icons_for_8 = 2130903050;
    public static final int editer_grid_layout_icons_for_9 = 2130903051;
    public static final int editer_grid_layout_icons_for_count;
    public static final int eu_country = 2130903053;

    static {
        // Assigned in a static initializer instead of inline, so this one is not a compile-time
        // constant and is read when the class initializes.
        editer_grid_layout_icons_for_count = 2130903052;
    }
}
