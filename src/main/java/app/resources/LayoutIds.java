/*
 * Gives each layout name a fixed int identifier, using the same two kinds of static final field as
 * the drawable identifiers: literals on the declaration that javac inlines into callers, and blank
 * finals filled by the static block on first use of the class. The values are all distinct and do
 * not overlap the drawable numbers.
 */
package app.resources;

public final class LayoutIds {
    public static final int abc_action_bar_title_item;
    /**
     * The abc_ layouts occupy 2131558400 through 2131558427 with no gap, in alphabetical name
     * order, whether a field is set here or in the static block; abc_action_bar_title_item takes
     * 2131558400 and this one the next value.
     */
    public static final int abc_action_bar_up_container = 2131558401;
    public static final int abc_action_menu_item_layout;
    public static final int abc_action_menu_layout;
    public static final int abc_action_mode_bar = 2131558404;
    public static final int abc_action_mode_close_item_material;
    public static final int abc_activity_chooser_view;
    public static final int abc_activity_chooser_view_list_item;
    public static final int abc_alert_dialog_button_bar_material = 2131558408;
    public static final int abc_alert_dialog_material = 2131558409;
    public static final int abc_alert_dialog_title_material = 2131558410;
    public static final int abc_cascading_menu_item_layout;
    public static final int abc_dialog_title_material;
    public static final int abc_expanded_menu_layout;
    public static final int abc_list_menu_item_checkbox;
    public static final int abc_list_menu_item_icon;
    public static final int abc_list_menu_item_layout;
    public static final int abc_list_menu_item_radio;
    public static final int abc_popup_menu_header_item_layout;
    public static final int abc_popup_menu_item_layout;
    public static final int abc_screen_content_include = 2131558420;
    public static final int abc_screen_simple;
    public static final int abc_screen_simple_overlay_action_mode;
    public static final int abc_screen_toolbar;
    public static final int abc_search_dropdown_item_icons_2line;
    public static final int abc_search_view;
    public static final int abc_select_dialog_material = 2131558426;
    public static final int abc_tooltip = 2131558427;
    /**
     * After the abc_ run the values jump and leave gaps: custom_dialog is 2131558487, the
     * notification layouts span 2131558856 to 2131558870 with holes, and the select_dialog layouts
     * take 2131558872 to 2131558874.
     */
    public static final int custom_dialog = 2131558487;
    public static final int notification_action = 2131558856;
    public static final int notification_action_tombstone = 2131558857;
    public static final int notification_template_custom_big = 2131558864;
    public static final int notification_template_icon_group = 2131558865;
    public static final int notification_template_part_chronometer = 2131558869;
    public static final int notification_template_part_time = 2131558870;
    public static final int select_dialog_item_material = 2131558872;
    public static final int select_dialog_multichoice_material = 2131558873;
    public static final int select_dialog_singlechoice_material = 2131558874;
    /**
     * The only blank final outside the abc_ names; the static block assigns it 2131558882, the
     * largest value in this class.
     */
    public static final int support_simple_spinner_dropdown_item;

    // Assigned at class initialization, so these are not compile-time constants
    static {
        // Reading any field assigned here forces this block to run first, while reading an inline
        // constant such as abc_tooltip does not initialize the class at all.
        abc_action_bar_title_item = 2131558400;
        abc_action_menu_item_layout = 2131558402;
        abc_action_menu_layout = 2131558403;
        abc_action_mode_close_item_material = 2131558405;
        abc_activity_chooser_view = 2131558406;
        abc_activity_chooser_view_list_item = 2131558407;
        abc_cascading_menu_item_layout = 2131558411;
        abc_dialog_title_material = 2131558412;
        abc_expanded_menu_layout = 2131558413;
        abc_list_menu_item_checkbox = 2131558414;
        abc_list_menu_item_icon = 2131558415;
        abc_list_menu_item_layout = 2131558416;
        abc_list_menu_item_radio = 2131558417;
        abc_popup_menu_header_item_layout = 2131558418;
        abc_popup_menu_item_layout = 2131558419;
        abc_screen_simple = 2131558421;
        abc_screen_simple_overlay_action_mode = 2131558422;
        abc_screen_toolbar = 2131558423;
        abc_search_dropdown_item_icons_2line = 2131558424;
        abc_search_view = 2131558425;
        support_simple_spinner_dropdown_item = 2131558882;
    }
}
