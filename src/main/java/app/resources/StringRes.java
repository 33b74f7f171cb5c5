/*
 * Gives each named text entry a fixed int value through static final constants, with no methods,
 * no state and no order of use. Names follow case-sensitive ASCII order, so Fixed comes before
 * every lowercase name and curvesRGB before curves_channel_blue. Values rise strictly with that
 * order from 2131886082 to 2131886764. No value repeats and none is zero or negative. The whole
 * range lies above DrawableRes, whose highest value is 2131624157, so a number from one class
 * never equals a field of the other.
 */
package app.resources;

/**
 * Fields are constant expressions, so they work as switch case labels; because no two share a
 * value, such a switch has no duplicate labels, and a new field reusing an existing value would be
 * rejected there at compile time.
 */
public final class StringRes {
    /**
     * Fixed is first only because an uppercase F sorts before any lowercase letter; 2131886083,
     * between it and the next field, belongs to no field.
     */
    public static final int Fixed = 2131886082;
    /**
     * The abc_ entries fill 2131886084 to 2131886110 without gaps, twenty-seven values in name
     * order.
     */
    public static final int abc_action_bar_home_description = 2131886084;
    public static final int abc_action_bar_up_description = 2131886085;
    public static final int abc_action_menu_overflow_description = 2131886086;
    public static final int abc_action_mode_done = 2131886087;
    public static final int abc_activity_chooser_view_see_all = 2131886088;
    public static final int abc_activitychooserview_choose_application = 2131886089;
    public static final int abc_capital_off = 2131886090;
    public static final int abc_capital_on = 2131886091;
    public static final int abc_menu_alt_shortcut_label = 2131886092;
    public static final int abc_menu_ctrl_shortcut_label = 2131886093;
    public static final int abc_menu_delete_shortcut_label = 2131886094;
    public static final int abc_menu_enter_shortcut_label = 2131886095;
    public static final int abc_menu_function_shortcut_label = 2131886096;
    public static final int abc_menu_meta_shortcut_label = 2131886097;
    public static final int abc_menu_shift_shortcut_label = 2131886098;
    public static final int abc_menu_space_shortcut_label = 2131886099;
    public static final int abc_menu_sym_shortcut_label = 2131886100;
    public static final int abc_prepend_shortcut_label = 2131886101;
    public static final int abc_search_hint = 2131886102;
    public static final int abc_searchview_description_clear = 2131886103;
    public static final int abc_searchview_description_query = 2131886104;
    public static final int abc_searchview_description_search = 2131886105;
    public static final int abc_searchview_description_submit = 2131886106;
    public static final int abc_searchview_description_voice = 2131886107;
    public static final int abc_shareactionprovider_share_with = 2131886108;
    public static final int abc_shareactionprovider_share_with_application = 2131886109;
    public static final int abc_toolbar_collapse_description = 2131886110;
    public static final int action_change = 2131886111;
    /**
     * action_change, action_delete and action_edit sit two apart at 2131886111, 2131886113 and
     * 2131886115, so adding one to a field here can give a number that no field holds.
     */
    public static final int action_delete = 2131886113;
    public static final int action_edit = 2131886115;
    public static final int action_swip = 2131886139;
    public static final int action_swip_tip = 2131886140;
    public static final int app_name = 2131886146;
    public static final int appbar_scrolling_view_behavior = 2131886147;
    public static final int apply_effect = 2131886148;
    public static final int aspect = 2131886150;
    /**
     * The aspect strings cover 1to1, 3to4, 4to3, 4to6, 5to7, 7to5, 9to16, None and Original. This
     * is not the set of popup_button ratio icons in DrawableRes: 4to6 has no icon there, while the
     * 2_3, 3_2, 3_5, 5_3 and 16_9 icons have no string here.
     */
    public static final int aspect1to1_effect = 2131886151;
    public static final int aspect3to4_effect = 2131886152;
    public static final int aspect4to3_effect = 2131886153;
    public static final int aspect4to6_effect = 2131886154;
    public static final int aspect5to7_effect = 2131886155;
    public static final int aspect7to5_effect = 2131886156;
    public static final int aspect9to16_effect = 2131886157;
    public static final int aspectNone_effect = 2131886158;
    public static final int aspectOriginal_effect = 2131886159;
    public static final int borders = 2131886162;
    public static final int bottom_countdown = 2131886163;
    public static final int bottom_sheet_behavior = 2131886164;
    public static final int bwfilter = 2131886165;
    public static final int cancel = 2131886176;
    public static final int cannot_edit_original = 2131886177;
    public static final int cannot_load_image = 2131886178;
    /**
     * The 122 values from 2131886179 to 2131886300 have no field, and 2131886302, between the two
     * character_counter fields, is also unassigned.
     */
    public static final int character_counter_content_description = 2131886301;
    public static final int character_counter_pattern = 2131886303;
    public static final int color_border_clear = 2131886306;
    public static final int color_border_color = 2131886307;
    public static final int color_border_corner_size = 2131886308;
    public static final int color_border_size = 2131886309;
    public static final int color_pick_select = 2131886310;
    public static final int color_pick_title = 2131886311;
    public static final int compare_original = 2131886313;
    public static final int contrast = 2131886316;
    public static final int crop = 2131886318;
    public static final int crop_label = 2131886319;
    /**
     * curvesRGB sorts before curves_channel_blue because R precedes the underscore in ASCII. The
     * four channel entries then run blue, green, red, rgb at 2131886321 to 2131886324, the reverse
     * of the channel icon order in DrawableRes.
     */
    public static final int curvesRGB = 2131886320;
    public static final int curves_channel_blue = 2131886321;
    public static final int curves_channel_green = 2131886322;
    public static final int curves_channel_red = 2131886323;
    public static final int curves_channel_rgb = 2131886324;
    public static final int custom_border = 2131886325;
    public static final int done = 2131886342;
    public static final int download_failure = 2131886343;
    public static final int downsample = 2131886344;
    public static final int draw_clear = 2131886345;
    public static final int draw_color = 2131886346;
    public static final int draw_hue = 2131886347;
    public static final int draw_saturation = 2131886348;
    public static final int draw_size = 2131886349;
    public static final int draw_size_accept = 2131886350;
    public static final int draw_size_title = 2131886351;
    public static final int draw_style = 2131886352;
    public static final int draw_style_brush_marker = 2131886353;
    public static final int draw_style_brush_spatter = 2131886354;
    public static final int draw_style_line = 2131886355;
    public static final int draw_value = 2131886356;
    public static final int edge = 2131886357;
    /**
     * The saturation channel names are alphabetical, so editor_chan_sat_main lands at 2131886362
     * between magenta and red; indexing channels as offsets from editor_chan_sat_blue puts main at
     * offset 4, not 0.
     */
    public static final int editor_chan_sat_blue = 2131886358;
    public static final int editor_chan_sat_cyan = 2131886359;
    public static final int editor_chan_sat_green = 2131886360;
    public static final int editor_chan_sat_magenta = 2131886361;
    public static final int editor_chan_sat_main = 2131886362;
    public static final int editor_chan_sat_red = 2131886363;
    public static final int editor_chan_sat_yellow = 2131886364;
    public static final int editor_grad_brightness = 2131886365;
    public static final int editor_grad_contrast = 2131886366;
    public static final int editor_grad_new = 2131886367;
    public static final int editor_grad_saturation = 2131886368;
    public static final int editor_grad_style = 2131886369;
    public static final int export_flattened = 2131886388;
    public static final int export_image = 2131886389;
    public static final int exposure = 2131886391;
    public static final int fab_transformation_scrim_behavior = 2131886392;
    public static final int fab_transformation_sheet_behavior = 2131886393;
    /**
     * The ten ffx_ looks are alphabetical from 2131886394 to 2131886403, with ffx_original at
     * 2131886398 in the middle. The fx drawables in DrawableRes put vintage first and have no
     * original entry, so ffx_vintage, at offset 6 here, pairs with fx_0000.
     */
    public static final int ffx_bleach = 2131886394;
    public static final int ffx_blue_crush = 2131886395;
    public static final int ffx_bw_contrast = 2131886396;
    public static final int ffx_instant = 2131886397;
    public static final int ffx_original = 2131886398;
    public static final int ffx_punch = 2131886399;
    public static final int ffx_vintage = 2131886400;
    public static final int ffx_washout = 2131886401;
    public static final int ffx_washout_color = 2131886402;
    public static final int ffx_x_process = 2131886403;
    public static final int filtershow_add_button_looks = 2131886439;
    public static final int filtershow_add_button_versions = 2131886440;
    /**
     * The nine exif labels sit on consecutive values 2131886441 to 2131886449, so adding 0 to 8 to
     * filtershow_exif_aperture visits exactly these fields in name order.
     */
    public static final int filtershow_exif_aperture = 2131886441;
    public static final int filtershow_exif_copyright = 2131886442;
    public static final int filtershow_exif_date = 2131886443;
    public static final int filtershow_exif_exposure_time = 2131886444;
    public static final int filtershow_exif_f_stop = 2131886445;
    public static final int filtershow_exif_focal_length = 2131886446;
    public static final int filtershow_exif_iso = 2131886447;
    public static final int filtershow_exif_model = 2131886448;
    public static final int filtershow_exif_subject_distance = 2131886449;
    public static final int filtershow_manage_preset = 2131886450;
    public static final int filtershow_new_preset = 2131886451;
    public static final int filtershow_notification_label = 2131886452;
    public static final int filtershow_notification_message = 2131886453;
    public static final int filtershow_preset_name = 2131886454;
    public static final int filtershow_redo = 2131886455;
    public static final int filtershow_save_preset = 2131886456;
    public static final int filtershow_saving_image = 2131886457;
    /**
     * filtershow_show_info_panel sorts before its _exif, _histogram, _name and _size entries
     * because it is their prefix, so they follow it at 2131886459 to 2131886462.
     */
    public static final int filtershow_show_info_panel = 2131886458;
    public static final int filtershow_show_info_panel_exif = 2131886459;
    public static final int filtershow_show_info_panel_histogram = 2131886460;
    public static final int filtershow_show_info_panel_name = 2131886461;
    public static final int filtershow_show_info_panel_size = 2131886462;
    public static final int filtershow_undo = 2131886463;
    public static final int filtershow_version_current = 2131886464;
    public static final int filtershow_version_original = 2131886465;
    public static final int grad = 2131886481;
    public static final int grid_edit_save = 2131886482;
    public static final int grid_title = 2131886483;
    public static final int hide_bottom_view_on_scroll_behavior = 2131886485;
    public static final int hide_imagestate_panel = 2131886486;
    public static final int highlight_recovery = 2131886487;
    public static final int history = 2131886490;
    public static final int history_original = 2131886491;
    public static final int hue = 2131886493;
    public static final int imageDraw = 2131886495;
    public static final int imageState = 2131886496;
    public static final int kmeans = 2131886498;
    /**
     * The four main_panel entries take 2131886501 to 2131886504 in the order border, crop, filter,
     * hue, the same order as the btn_ pairs in DrawableRes, though those use two values each.
     */
    public static final int main_panel_border = 2131886501;
    public static final int main_panel_crop = 2131886502;
    public static final int main_panel_filter = 2131886503;
    public static final int main_panel_hue = 2131886504;
    public static final int menu_settings = 2131886522;
    public static final int mirror = 2131886523;
    public static final int mtrl_chip_close_icon_content_description = 2131886534;
    public static final int negative = 2131886571;
    public static final int none = 2131886576;
    public static final int ok = 2131886579;
    public static final int original = 2131886581;
    public static final int original_picture_text = 2131886582;
    public static final int password_toggle_content_description = 2131886583;
    public static final int path_password_eye = 2131886584;
    public static final int path_password_eye_mask_strike_through = 2131886585;
    public static final int path_password_eye_mask_visible = 2131886586;
    public static final int path_password_strike_through = 2131886587;
    /**
     * print_image at 2131886637 comes fifty values after path_password_strike_through at
     * 2131886587, with no field in between.
     */
    public static final int print_image = 2131886637;
    public static final int quality = 2131886641;
    public static final int redeye = 2131886654;
    public static final int reset = 2131886664;
    public static final int reset_effect = 2131886665;
    public static final int rotate = 2131886671;
    public static final int saturation = 2131886679;
    public static final int save = 2131886680;
    public static final int save_and_exit = 2131886681;
    public static final int save_and_processing = 2131886682;
    public static final int save_before_exit = 2131886683;
    public static final int saving_image = 2131886684;
    public static final int search_menu_title = 2131886695;
    public static final int select_image = 2131886696;
    public static final int select_output_settings = 2131886697;
    public static final int select_video = 2131886698;
    public static final int shadow_recovery = 2131886703;
    public static final int sharpness = 2131886704;
    public static final int show_imagestate_panel = 2131886705;
    public static final int size = 2131886706;
    public static final int state_panel_original = 2131886717;
    public static final int state_panel_result = 2131886718;
    public static final int status_bar_notification_info_overflow = 2131886719;
    public static final int straighten = 2131886721;
    public static final int tinyplanet = 2131886724;
    public static final int tip = 2131886725;
    public static final int title_activity_filter_show = 2131886726;
    public static final int title_save_dialog = 2131886729;
    public static final int unsaved = 2131886748;
    public static final int vibrance = 2131886752;
    /**
     * The six vignette entries run 2131886757 to 2131886762 with the bare name first, since a
     * prefix sorts before its extensions, so vignette_main is not the first of them.
     */
    public static final int vignette = 2131886757;
    public static final int vignette_contrast = 2131886758;
    public static final int vignette_exposure = 2131886759;
    public static final int vignette_falloff = 2131886760;
    public static final int vignette_main = 2131886761;
    public static final int vignette_saturation = 2131886762;
    public static final int wbalance = 2131886763;
    /**
     * 2131886764 is the highest value in either class and is 15596883 below Integer.MAX_VALUE, so
     * adding a larger offset to any field here overflows to a negative int.
     */
    public static final int x = 2131886764;
}
