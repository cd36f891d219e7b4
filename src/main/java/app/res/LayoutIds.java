/*
 * Holds one public static final int for each listed layout name and has no behaviour; callers read
 * a field and hand its int to whatever expects a layout identifier. Values climb with the
 * alphabetical order of the names, in runs split by gaps. Every value is above the largest one in
 * DrawableIds, 2131165441, so no layout constant here equals a drawable constant.
 */
package app.res;

public final class LayoutIds {

	/**
	 * The first run goes from 2131427328 to 2131427355 at abc_tooltip, one step per line.
	 */
	public static final int abc_action_bar_title_item = 2131427328;
	public static final int abc_action_bar_up_container = 2131427329;
	public static final int abc_action_menu_item_layout = 2131427330;
	public static final int abc_action_menu_layout = 2131427331;
	public static final int abc_action_mode_bar = 2131427332;
	public static final int abc_action_mode_close_item_material = 2131427333;
	public static final int abc_activity_chooser_view = 2131427334;
	public static final int abc_activity_chooser_view_list_item = 2131427335;
	public static final int abc_alert_dialog_button_bar_material = 2131427336;
	public static final int abc_alert_dialog_material = 2131427337;
	public static final int abc_alert_dialog_title_material = 2131427338;
	public static final int abc_cascading_menu_item_layout = 2131427339;
	public static final int abc_dialog_title_material = 2131427340;
	public static final int abc_expanded_menu_layout = 2131427341;
	public static final int abc_list_menu_item_checkbox = 2131427342;
	public static final int abc_list_menu_item_icon = 2131427343;
	public static final int abc_list_menu_item_layout = 2131427344;
	public static final int abc_list_menu_item_radio = 2131427345;
	public static final int abc_popup_menu_header_item_layout = 2131427346;
	public static final int abc_popup_menu_item_layout = 2131427347;
	public static final int abc_screen_content_include = 2131427348;
	public static final int abc_screen_simple = 2131427349;
	public static final int abc_screen_simple_overlay_action_mode = 2131427350;
	public static final int abc_screen_toolbar = 2131427351;
	public static final int abc_search_dropdown_item_icons_2line = 2131427352;
	public static final int abc_search_view = 2131427353;
	public static final int abc_select_dialog_material = 2131427354;
	public static final int abc_tooltip = 2131427355;
	/**
	 * Stands alone at 2131427381, 26 above abc_tooltip, with no field on the values just before or
	 * after it.
	 */
	public static final int custom_dialog = 2131427381;
	/**
	 * The next run starts 82 higher, at 2131427463, and ends at 2131427468. The field after it
	 * skips 2131427469 and 2131427470.
	 */
	public static final int notification_action = 2131427463;
	public static final int notification_action_tombstone = 2131427464;
	public static final int notification_template_custom_big = 2131427465;
	public static final int notification_template_icon_group = 2131427466;
	public static final int notification_template_part_chronometer = 2131427467;
	public static final int notification_template_part_time = 2131427468;
	public static final int select_dialog_item_material = 2131427471;
	public static final int select_dialog_multichoice_material = 2131427472;
	public static final int select_dialog_singlechoice_material = 2131427473;
	public static final int support_simple_spinner_dropdown_item = 2131427474;

}
