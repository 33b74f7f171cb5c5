/*
 * Gathers string resource ids as int constants so callers can refer to them from one class. The
 * aspect ratio entries alias the generated R string ids, so they follow whatever values the build
 * assigns. The remaining entries are plain integer literals, so their values are set here in
 * source rather than taken from R.
 */
package com.fenvaro.lib.cameracompat;

public final class CompatStringIds {

    /**
     * Each of these is a compile-time copy of the matching R.string field, so it stays in step
     * with that field whenever this class is rebuilt.
     */
    public static final int cam_compat_aspectratio_11 = R.string.cam_compat_aspectratio_11;
    public static final int cam_compat_aspectratio_1859 = R.string.cam_compat_aspectratio_1859;
    public static final int cam_compat_aspectratio_169 = R.string.cam_compat_aspectratio_169;
    public static final int cam_compat_aspectratio_1610 = R.string.cam_compat_aspectratio_1610;
    public static final int cam_compat_aspectratio_189 = R.string.cam_compat_aspectratio_189;
    public static final int cam_compat_aspectratio_43 = R.string.cam_compat_aspectratio_43;
    public static final int cam_compat_aspectratio_53 = R.string.cam_compat_aspectratio_53;
    public static final int cam_compat_aspectratio_32 = R.string.cam_compat_aspectratio_32;
    public static final int cam_compat_aspectratio_wide = R.string.cam_compat_aspectratio_wide;

    /**
     * From here on the values are literals, not references to R. A lookup with one resolves to
     * whichever string carries that number in the built app's resource table.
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
    public static final int search_menu_title = 2131886695;
    public static final int status_bar_notification_info_overflow = 2131886719;
    public static final int copy = 2131886317;
    public static final int expand_button_title = 2131886387;
    public static final int preference_copied = 2131886635;
    public static final int summary_collapsed_preference_list = 2131886722;
    public static final int not_set = 2131886577;
    public static final int v7_preference_off = 2131886750;
    public static final int v7_preference_on = 2131886751;
}
