/*
 * Holds int ids of boolean resources as static final constants, which the compiler copies into
 * every reader, so changed values need callers recompiled.
 */
package app.resources;

/** Resource ids of boolean values. */
public final class BoolIds {
	public static final int abc_action_bar_embed_tabs = 2131034113;
	public static final int abc_allow_stacked_button_bar = 2131034114;
	public static final int abc_config_actionMenuItemAllCaps = 2131034115;
	public static final int mtrl_btn_textappearance_all_caps = 2131034120;
	public static final int only_use_portrait = 2131034121;
}
