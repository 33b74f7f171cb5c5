/*
 * Copies the R.id values the video screens look up, so code reads ViewIds instead of R.id. Each
 * field holds the same int as the R.id field of its name, fixed when the class initialises.
 */
package app.video;

import com.filter.hdcamera.prok.R;

/**
 * Ids in R.id are shared by every layout and menu in the app, so one id here can match views in
 * more than one layout.
 */
public final class ViewIds {
    /**
     * Several action_ names also exist in StringIds; those are string ids, distinct from these.
     */
    public static final int action_cut = R.id.action_cut;
    public static final int action_delete = R.id.action_delete;
    public static final int action_details = R.id.action_details;
    public static final int action_encrypt = R.id.action_encrypt;
    public static final int action_encrypt_video = R.id.action_encrypt_video;
    public static final int action_folder = R.id.action_folder;
    public static final int action_play = R.id.action_play;
    public static final int action_play_all = R.id.action_play_all;
    public static final int action_rename = R.id.action_rename;
    public static final int action_search = R.id.action_search;
    public static final int action_select = R.id.action_select;
    public static final int action_select_all = R.id.action_select_all;
    public static final int action_share = R.id.action_share;
    /**
     * One id per sort key here, while StringIds holds three strings for each: the plain label and
     * its _asc and _desc forms.
     */
    public static final int action_sort_by_date = R.id.action_sort_by_date;
    public static final int action_sort_by_duration = R.id.action_sort_by_duration;
    public static final int action_sort_by_num = R.id.action_sort_by_num;
    public static final int action_sort_by_size = R.id.action_sort_by_size;
    public static final int action_sort_by_title = R.id.action_sort_by_title;
    public static final int action_view_grid = R.id.action_view_grid;
    public static final int action_view_list = R.id.action_view_list;
    public static final int btn_confirm = R.id.btn_confirm;
    public static final int ctv_recycle_bin = R.id.ctv_recycle_bin;
    public static final int empty_layout = R.id.empty_layout;
    public static final int et_confirm_mail = R.id.et_confirm_mail;
    public static final int et_mail = R.id.et_mail;
    public static final int et_rename = R.id.et_rename;
    public static final int fl_container = R.id.fl_container;
    public static final int iv_empty = R.id.iv_empty;
    public static final int recycler_view = R.id.recycler_view;
    public static final int ti_confirm_email = R.id.ti_confirm_email;
    public static final int ti_email = R.id.ti_email;
    public static final int tv_details_date_modified = R.id.tv_details_date_modified;
    public static final int tv_details_duration = R.id.tv_details_duration;
    public static final int tv_details_format = R.id.tv_details_format;
    public static final int tv_details_location = R.id.tv_details_location;
    public static final int tv_details_name = R.id.tv_details_name;
    public static final int tv_details_resolution = R.id.tv_details_resolution;
    public static final int tv_details_size = R.id.tv_details_size;
    public static final int tv_email_hint = R.id.tv_email_hint;
    /**
     * Renaming an id in a layout or menu breaks its field here at compile time, since each field
     * reads R.id by name.
     */
    public static final int tv_pin = R.id.tv_pin;
}
