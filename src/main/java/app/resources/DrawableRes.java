/*
 * Gives each named image a fixed int value through static final constants that other code reads
 * directly, with no methods, no mutable state and no order of use. Names follow ASCII order and
 * values rise strictly with them, from 2131623940 to 2131624157. So no two fields share a value,
 * and sorting the values numerically gives the same order as the names. Every value is positive,
 * so a zero or negative sentinel never equals a field.
 */
package app.resources;

/**
 * Each field is initialised from a literal, which makes it a constant expression usable as a
 * switch case label. A class compiled against an older value keeps that older number until it is
 * recompiled itself.
 */
public final class DrawableRes {
    public static final int btn_back_inside = 2131623940;
    /**
     * btn_border_normal is btn_back_inside plus one, but the sequence is not dense: after
     * btn_hue_pressed at 2131623948 the next value is 2131624013, so stepping by one from a field
     * can land on a number no field holds.
     */
    public static final int btn_border_normal = 2131623941;
    public static final int btn_border_pressed = 2131623942;
    public static final int btn_crop_normal = 2131623943;
    public static final int btn_crop_pressed = 2131623944;
    public static final int btn_filter_normal = 2131623945;
    public static final int btn_filter_pressed = 2131623946;
    public static final int btn_hue_normal = 2131623947;
    public static final int btn_hue_pressed = 2131623948;
    public static final int button_bg_on = 2131624013;
    public static final int button_bg_pressed = 2131624014;
    public static final int curve_spot_icon = 2131624018;
    public static final int draw_icon10_redo = 2131624025;
    /**
     * draw_icon10_redo_pitch_on is draw_icon10_redo plus one because it sorts right after it. The
     * same holds for the other _on names that have a base field, except spot_on, which is spot
     * plus two because spot_mask sorts between them.
     */
    public static final int draw_icon10_redo_pitch_on = 2131624026;
    public static final int draw_icon9_undo = 2131624027;
    public static final int draw_icon9_undo_pitch_on = 2131624028;
    public static final int filtershow_add = 2131624029;
    public static final int filtershow_addpoint = 2131624030;
    /**
     * The twelve border pictures run 1_1 to 1_9 then 2_1 to 2_3 over the consecutive values
     * 2131624031 to 2131624042, so 2_1 is 1_1 plus nine, not plus ten.
     */
    public static final int filtershow_border_picture_1_1 = 2131624031;
    public static final int filtershow_border_picture_1_2 = 2131624032;
    public static final int filtershow_border_picture_1_3 = 2131624033;
    public static final int filtershow_border_picture_1_4 = 2131624034;
    public static final int filtershow_border_picture_1_5 = 2131624035;
    public static final int filtershow_border_picture_1_6 = 2131624036;
    public static final int filtershow_border_picture_1_7 = 2131624037;
    public static final int filtershow_border_picture_1_8 = 2131624038;
    public static final int filtershow_border_picture_1_9 = 2131624039;
    public static final int filtershow_border_picture_2_1 = 2131624040;
    public static final int filtershow_border_picture_2_2 = 2131624041;
    public static final int filtershow_border_picture_2_3 = 2131624042;
    public static final int filtershow_button_fx = 2131624043;
    public static final int filtershow_button_geometry_flip = 2131624044;
    public static final int filtershow_button_geometry_rotate = 2131624045;
    public static final int filtershow_button_geometry_straighten = 2131624046;
    /**
     * The number in each fx name equals its offset from filtershow_fx_0000_vintage: 0005_punch is
     * 2131624047 + 5 = 2131624052. The ffx_ strings in StringRes with the same look names are
     * alphabetical instead, so that offset does not find a look's label.
     */
    public static final int filtershow_fx_0000_vintage = 2131624047;
    public static final int filtershow_fx_0001_instant = 2131624048;
    public static final int filtershow_fx_0002_bleach = 2131624049;
    public static final int filtershow_fx_0003_blue_crush = 2131624050;
    public static final int filtershow_fx_0004_bw_contrast = 2131624051;
    public static final int filtershow_fx_0005_punch = 2131624052;
    public static final int filtershow_fx_0006_x_process = 2131624053;
    public static final int filtershow_fx_0007_washout = 2131624054;
    public static final int filtershow_fx_0008_washout_color = 2131624055;
    public static final int filtershow_icon_vignette = 2131624056;
    public static final int filtershow_menu_marker = 2131624057;
    public static final int filtershow_versions_compare = 2131624058;
    public static final int filtershow_vertical_bar = 2131624059;
    public static final int geometry_shadow = 2131624060;
    public static final int ic_grad_add = 2131624084;
    public static final int ic_grad_del = 2131624085;
    public static final int ic_launcher = 2131624086;
    public static final int ic_launcher_round = 2131624087;
    public static final int ic_menu_cancel_holo_light = 2131624088;
    public static final int ic_menu_done_holo_light = 2131624089;
    /**
     * These icon names sort as text, not by the number they embed, so icon10_crop_straighten at
     * 2131624090 comes before icon7_border_color at 2131624116; a higher number in the name does
     * not mean a higher value.
     */
    public static final int icon10_crop_straighten = 2131624090;
    public static final int icon11_crop_rotate = 2131624091;
    public static final int icon12_crop_mirror = 2131624092;
    public static final int icon13_crop_draw = 2131624093;
    public static final int icon14_draw_style = 2131624094;
    public static final int icon14_draw_style_on = 2131624095;
    public static final int icon15_draw_size = 2131624096;
    public static final int icon15_draw_size_on = 2131624097;
    public static final int icon16_draw_color_setting = 2131624098;
    public static final int icon19_draw_color_setting_progress_bar = 2131624099;
    public static final int icon20_draw_color_setting_spot = 2131624100;
    public static final int icon23_draw_style1 = 2131624101;
    public static final int icon23_draw_style2 = 2131624102;
    public static final int icon25_draw_style3 = 2131624103;
    public static final int icon26_draw_style4 = 2131624104;
    public static final int icon26_draw_style5 = 2131624105;
    public static final int icon27_vignette_falloff = 2131624106;
    public static final int icon27_vignette_vignette = 2131624107;
    public static final int icon31_graduated = 2131624108;
    public static final int icon32_sharpness = 2131624109;
    public static final int icon33_curves = 2131624110;
    public static final int icon35_vignette_dcentral_point = 2131624111;
    /**
     * The curve icons run rgb, red, green, blue from 2131624112 to 2131624115, while the
     * curves_channel_ strings in StringRes run blue, green, red, rgb, so an index into one cannot
     * be reused for the other.
     */
    public static final int icon38_curves_rgb = 2131624112;
    public static final int icon39_curves_red = 2131624113;
    public static final int icon40_curves_green = 2131624114;
    public static final int icon41_curves_blue = 2131624115;
    public static final int icon7_border_color = 2131624116;
    public static final int icon7_border_color_on = 2131624117;
    public static final int icon8_border_clear = 2131624118;
    public static final int icon8_border_clear_on = 2131624119;
    public static final int icon9_crop_crop = 2131624120;
    public static final int photoeditor_effect_redeye = 2131624130;
    /**
     * The popup icons icon13 to icon27 take fifteen consecutive values, 2131624131 to 2131624145,
     * and the icon61 entries continue at 2131624146 even though the number in the name jumps from
     * 27 to 61.
     */
    public static final int popup_button_icon13_portait_1_1 = 2131624131;
    public static final int popup_button_icon14_poritrait_3_4 = 2131624132;
    public static final int popup_button_icon15_poritrait_5_7 = 2131624133;
    public static final int popup_button_icon16_poritrait_2_3 = 2131624134;
    public static final int popup_button_icon17_poritrait_3_5 = 2131624135;
    public static final int popup_button_icon18_portrait_9_16 = 2131624136;
    public static final int popup_button_icon19_landscape_4_3 = 2131624137;
    public static final int popup_button_icon20_landscape_7_5 = 2131624138;
    public static final int popup_button_icon21_landscape_3_2 = 2131624139;
    public static final int popup_button_icon22_landscape_5_3 = 2131624140;
    public static final int popup_button_icon23_landscape_16_9 = 2131624141;
    public static final int popup_button_icon24_ratio_free_icon = 2131624142;
    public static final int popup_button_icon25_vintage = 2131624143;
    public static final int popup_button_icon26_scenery = 2131624144;
    public static final int popup_button_icon27_halo = 2131624145;
    public static final int popup_button_icon61_opacity = 2131624146;
    public static final int popup_button_icon61_opacity_on = 2131624147;
    public static final int popup_button_icon61_opacity_sign = 2131624148;
    public static final int progress_bar = 2131624150;
    public static final int progress_bar_on = 2131624151;
    public static final int sola_crop_border1 = 2131624154;
    public static final int spot = 2131624155;
    public static final int spot_mask = 2131624156;
    /**
     * spot_on holds the highest value here, 2131624157, which is 15859490 below Integer.MAX_VALUE;
     * adding a larger offset to any field wraps to a negative int.
     */
    public static final int spot_on = 2131624157;
}
