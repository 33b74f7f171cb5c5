/*
 * Copies the string resource ids used by the video screens from the generated R class into one
 * place, so callers refer to StringIds instead of R.string. Each field is read once, when the
 * class initialises, and holds exactly the int of the R.string field with the same name. Resource
 * ids come from the build, so they can differ between builds and should not be stored.
 */
package app.video;

import com.filter.hdcamera.prok.R;

/**
 * Field names match R.string names, so a new field here needs its string resource to exist first
 * or this class won't compile.
 */
public final class StringIds {
    /**
     * Not the same id as ViewIds.action_details: this is a string resource and that one is an R.id
     * value, though the names agree.
     */
    public static final int action_details = R.string.action_details;
    public static final int action_rename = R.string.action_rename;
    public static final int action_select_all = R.string.action_select_all;
    /**
     * Each of the five sort keys (date, duration, num, size, title) has a plain string plus _asc
     * and _desc variants, fifteen fields in all, kept together.
     */
    public static final int action_sort_by_date = R.string.action_sort_by_date;
    public static final int action_sort_by_date_asc = R.string.action_sort_by_date_asc;
    public static final int action_sort_by_date_desc = R.string.action_sort_by_date_desc;
    public static final int action_sort_by_duration = R.string.action_sort_by_duration;
    public static final int action_sort_by_duration_asc = R.string.action_sort_by_duration_asc;
    public static final int action_sort_by_duration_desc = R.string.action_sort_by_duration_desc;
    public static final int action_sort_by_num = R.string.action_sort_by_num;
    public static final int action_sort_by_num_asc = R.string.action_sort_by_num_asc;
    public static final int action_sort_by_num_desc = R.string.action_sort_by_num_desc;
    public static final int action_sort_by_size = R.string.action_sort_by_size;
    public static final int action_sort_by_size_asc = R.string.action_sort_by_size_asc;
    public static final int action_sort_by_size_desc = R.string.action_sort_by_size_desc;
    public static final int action_sort_by_title = R.string.action_sort_by_title;
    public static final int action_sort_by_title_asc = R.string.action_sort_by_title_asc;
    public static final int action_sort_by_title_desc = R.string.action_sort_by_title_desc;
    public static final int action_unselect_all = R.string.action_unselect_all;
    public static final int cancel = R.string.cancel;
    public static final int decrypt = R.string.decrypt;
    public static final int delete_fail = R.string.delete_fail;
    public static final int delete_success = R.string.delete_success;
    public static final int delete_warning = R.string.delete_warning;
    public static final int email_error = R.string.email_error;
    public static final int email_not_match = R.string.email_not_match;
    public static final int email_send_fail = R.string.email_send_fail;
    public static final int email_send_success = R.string.email_send_success;
    public static final int encrypted = R.string.encrypted;
    public static final int moved_to_recycle_bin = R.string.moved_to_recycle_bin;
    /**
     * Keeps the R field's spelling, since the name must match R.string exactly.
     */
    public static final int nothing_selectd = R.string.nothing_selectd;
    public static final int ok = R.string.ok;
    public static final int rename_empty = R.string.rename_empty;
    public static final int rename_fail = R.string.rename_fail;
    public static final int resend = R.string.resend;
    public static final int retrieve_email = R.string.retrieve_email;
    public static final int send = R.string.send;
    public static final int sending = R.string.sending;
    public static final int set_email = R.string.set_email;
    public static final int video = R.string.video;
    public static final int video_not_exist = R.string.video_not_exist;
}
