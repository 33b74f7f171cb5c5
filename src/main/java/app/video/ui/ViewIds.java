package app.video.ui;

import com.filter.hdcamera.prok.R;

public final class ViewIds {
    public static final int rb_play_mode_list_loop = R.id.rb_play_mode_list_loop;
    public static final int rb_play_mode_sequential_play = R.id.rb_play_mode_sequential_play;
    public static final int rb_play_mode_single_cycle = R.id.rb_play_mode_single_cycle;
    public static final int rb_play_speed_0_5 = R.id.rb_play_speed_0_5;
    public static final int rb_play_speed_0_75 = R.id.rb_play_speed_0_75;
    public static final int rb_play_speed_1 = R.id.rb_play_speed_1;
    public static final int rb_play_speed_1_25 = R.id.rb_play_speed_1_25;
    public static final int rb_play_speed_1_5 = R.id.rb_play_speed_1_5;
    public static final int rb_ratio_16_9 = R.id.rb_ratio_16_9;
    public static final int rb_ratio_4_3 = R.id.rb_ratio_4_3;
    public static final int rb_ratio_fill = R.id.rb_ratio_fill;
    public static final int rb_ratio_fit = R.id.rb_ratio_fit;
    public static final int rb_ratio_match = R.id.rb_ratio_match;
    public static final int rb_ratio_origin = R.id.rb_ratio_origin;
    public static final int rb_sleep_10 = R.id.rb_sleep_10;
    public static final int rb_sleep_30 = R.id.rb_sleep_30;
    public static final int rb_sleep_60 = R.id.rb_sleep_60;
    public static final int rb_sleep_90 = R.id.rb_sleep_90;
    public static final int rb_sleep_custom = R.id.rb_sleep_custom;
    public static final int rb_sleep_off = R.id.rb_sleep_off;
    public static final int rg_play_mode = R.id.rg_play_mode;
    public static final int rg_play_speed = R.id.rg_play_speed;
    public static final int rg_screen_ratio = R.id.rg_screen_ratio;
    public static final int rg_sleep = R.id.rg_sleep;
    public static final int rv_play_list = R.id.rv_play_list;
    public static final int tv_audio_play = R.id.tv_audio_play;
    public static final int tv_audio_track = R.id.tv_audio_track;
    public static final int tv_delete = R.id.tv_delete;
    public static final int tv_play_mode = R.id.tv_play_mode;
    public static final int tv_playlist = R.id.tv_playlist;
    public static final int tv_ratio = R.id.tv_ratio;
    public static final int view_audio_separator = R.id.view_audio_separator;
    public static final int view_sleep_separator = R.id.view_sleep_separator;
}
