/*
 * Gives each drawable name a fixed int identifier, held in a static final int field that callers
 * read and nothing here changes after class initialization. The fields come in two kinds: those
 * with a literal on the declaration are constant expressions, which javac copies into every class
 * that uses them, while blank finals get their value only when the static block runs. Both kinds
 * draw from one numbering, so the split changes how a value reaches callers, not which value it
 * is. No two fields share a value, and within each name group the numbers rise in the alphabetical
 * order of the names.
 */
package app.resources;

/**
 * Declared final, so no subclass can add or hide identifiers; every declared member is static and
 * the class keeps no instance state.
 */
public final class DrawableIds {
    /**
     * A blank final: the compiler requires exactly one assignment to it in the static block below,
     * so adding a field like this without a matching assignment, or assigning it twice, fails to
     * compile.
     */
    public static final int abc_ab_share_pack_mtrl_alpha;
    /**
     * Set on its declaration with a literal, so it is a constant expression that can appear in
     * switch case labels and annotation values, and changing the number means recompiling every
     * class that uses it, because those classes hold their own copy.
     */
    public static final int abc_action_bar_item_background_material = 2131231023;
    public static final int abc_btn_borderless_material;
    public static final int abc_btn_check_material;
    public static final int abc_btn_check_material_anim;
    /**
     * The abc_ identifiers run without gaps from 2131231022 for abc_ab_share_pack_mtrl_alpha to
     * 2131231107 for abc_vector_test, one per name in alphabetical order; for example
     * abc_btn_check_material_anim is 2131231026 and the next name, this one, is 2131231027.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131231027;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131231028;
    public static final int abc_btn_colored_material;
    public static final int abc_btn_default_mtrl_shape;
    public static final int abc_btn_radio_material;
    public static final int abc_btn_radio_material_anim;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131231033;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131231034;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131231035;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131231036;
    public static final int abc_cab_background_internal_bg;
    public static final int abc_cab_background_top_material;
    public static final int abc_cab_background_top_mtrl_alpha;
    public static final int abc_control_background_material = 2131231040;
    public static final int abc_dialog_material_background;
    public static final int abc_edit_text_material;
    public static final int abc_ic_ab_back_material;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131231044;
    public static final int abc_ic_clear_material = 2131231045;
    public static final int abc_ic_commit_search_api_mtrl_alpha;
    public static final int abc_ic_go_search_api_material = 2131231047;
    public static final int abc_ic_menu_copy_mtrl_am_alpha;
    public static final int abc_ic_menu_cut_mtrl_alpha;
    public static final int abc_ic_menu_overflow_material = 2131231050;
    public static final int abc_ic_menu_paste_mtrl_am_alpha;
    public static final int abc_ic_menu_selectall_mtrl_alpha;
    public static final int abc_ic_menu_share_mtrl_alpha;
    public static final int abc_ic_search_api_material = 2131231054;
    public static final int abc_ic_star_black_16dp = 2131231055;
    public static final int abc_ic_star_black_36dp = 2131231056;
    public static final int abc_ic_star_black_48dp = 2131231057;
    public static final int abc_ic_star_half_black_16dp = 2131231058;
    public static final int abc_ic_star_half_black_36dp = 2131231059;
    public static final int abc_ic_star_half_black_48dp = 2131231060;
    public static final int abc_ic_voice_search_api_material = 2131231061;
    public static final int abc_item_background_holo_dark = 2131231062;
    public static final int abc_item_background_holo_light = 2131231063;
    public static final int abc_list_divider_material = 2131231064;
    public static final int abc_list_divider_mtrl_alpha;
    public static final int abc_list_focused_holo = 2131231066;
    public static final int abc_list_longpressed_holo = 2131231067;
    public static final int abc_list_pressed_holo_dark = 2131231068;
    public static final int abc_list_pressed_holo_light = 2131231069;
    public static final int abc_list_selector_background_transition_holo_dark = 2131231070;
    public static final int abc_list_selector_background_transition_holo_light = 2131231071;
    public static final int abc_list_selector_disabled_holo_dark = 2131231072;
    public static final int abc_list_selector_disabled_holo_light = 2131231073;
    public static final int abc_list_selector_holo_dark = 2131231074;
    public static final int abc_list_selector_holo_light = 2131231075;
    /**
     * Like the other blank finals in the abc_ run, this one still takes its place in the sequence:
     * 2131231076, one above the inline abc_list_selector_holo_light at 2131231075.
     */
    public static final int abc_menu_hardkey_panel_mtrl_mult;
    public static final int abc_popup_background_mtrl_mult;
    public static final int abc_ratingbar_indicator_material;
    public static final int abc_ratingbar_material;
    public static final int abc_ratingbar_small_material;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131231081;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131231082;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131231083;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131231084;
    public static final int abc_scrubber_track_mtrl_alpha = 2131231085;
    public static final int abc_seekbar_thumb_material;
    public static final int abc_seekbar_tick_mark_material;
    public static final int abc_seekbar_track_material;
    public static final int abc_spinner_mtrl_am_alpha;
    public static final int abc_spinner_textfield_background_material;
    public static final int abc_switch_thumb_material;
    public static final int abc_switch_track_mtrl_alpha;
    public static final int abc_tab_indicator_material;
    public static final int abc_tab_indicator_mtrl_alpha = 2131231094;
    public static final int abc_text_cursor_material;
    public static final int abc_text_select_handle_left_mtrl_dark;
    public static final int abc_text_select_handle_left_mtrl_light;
    public static final int abc_text_select_handle_middle_mtrl_dark;
    public static final int abc_text_select_handle_middle_mtrl_light;
    public static final int abc_text_select_handle_right_mtrl_dark;
    public static final int abc_text_select_handle_right_mtrl_light;
    public static final int abc_textfield_activated_mtrl_alpha;
    public static final int abc_textfield_default_mtrl_alpha;
    public static final int abc_textfield_search_activated_mtrl_alpha;
    public static final int abc_textfield_search_default_mtrl_alpha;
    public static final int abc_textfield_search_material;
    public static final int abc_vector_test;
    /**
     * The btn_ group starts a separate contiguous run, 2131231127 through 2131231134, leaving
     * nineteen numbers after abc_vector_test at 2131231107 that no field in this class uses.
     */
    public static final int btn_checkbox_checked_mtrl = 2131231127;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231128;
    public static final int btn_checkbox_unchecked_mtrl = 2131231129;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231130;
    public static final int btn_radio_off_mtrl = 2131231131;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131231132;
    public static final int btn_radio_on_mtrl = 2131231133;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131231134;
    /**
     * The notification and notify names form a third contiguous run, 2131231802 through
     * 2131231813, twelve values in alphabetical name order.
     */
    public static final int notification_action_background = 2131231802;
    public static final int notification_bg = 2131231803;
    public static final int notification_bg_low = 2131231804;
    public static final int notification_bg_low_normal = 2131231805;
    public static final int notification_bg_low_pressed = 2131231806;
    public static final int notification_bg_normal = 2131231807;
    public static final int notification_bg_normal_pressed = 2131231808;
    public static final int notification_icon_background = 2131231809;
    public static final int notification_template_icon_bg = 2131231810;
    public static final int notification_template_icon_low_bg = 2131231811;
    public static final int notification_tile_bg = 2131231812;
    public static final int notify_panel_notification_icon_bg = 2131231813;
    /**
     * The two tooltip frames take consecutive values, 2131232156 and 2131232157, the largest in
     * this class.
     */
    public static final int tooltip_frame_dark = 2131232156;
    public static final int tooltip_frame_light = 2131232157;

    // Assigned at class initialization, so these are not compile-time constants
    static {
        // The block runs once, during class initialization, which reading any of these blank
        // finals triggers; reading an inline constant never triggers it, since the caller already
        // holds the value. Statement order has no effect because no assignment reads another
        // field.
        abc_ab_share_pack_mtrl_alpha = 2131231022;
        abc_btn_borderless_material = 2131231024;
        abc_btn_check_material = 2131231025;
        abc_btn_check_material_anim = 2131231026;
        abc_btn_colored_material = 2131231029;
        abc_btn_default_mtrl_shape = 2131231030;
        abc_btn_radio_material = 2131231031;
        abc_btn_radio_material_anim = 2131231032;
        abc_cab_background_internal_bg = 2131231037;
        abc_cab_background_top_material = 2131231038;
        abc_cab_background_top_mtrl_alpha = 2131231039;
        abc_dialog_material_background = 2131231041;
        abc_edit_text_material = 2131231042;
        abc_ic_ab_back_material = 2131231043;
        abc_ic_commit_search_api_mtrl_alpha = 2131231046;
        abc_ic_menu_copy_mtrl_am_alpha = 2131231048;
        abc_ic_menu_cut_mtrl_alpha = 2131231049;
        abc_ic_menu_paste_mtrl_am_alpha = 2131231051;
        abc_ic_menu_selectall_mtrl_alpha = 2131231052;
        abc_ic_menu_share_mtrl_alpha = 2131231053;
        // Fills the single hole in the inline abc_list_ values: 2131231065 sits between
        // abc_list_divider_material at 2131231064 and abc_list_focused_holo at 2131231066.
        abc_list_divider_mtrl_alpha = 2131231065;
        abc_menu_hardkey_panel_mtrl_mult = 2131231076;
        abc_popup_background_mtrl_mult = 2131231077;
        abc_ratingbar_indicator_material = 2131231078;
        abc_ratingbar_material = 2131231079;
        abc_ratingbar_small_material = 2131231080;
        abc_seekbar_thumb_material = 2131231086;
        abc_seekbar_tick_mark_material = 2131231087;
        abc_seekbar_track_material = 2131231088;
        abc_spinner_mtrl_am_alpha = 2131231089;
        abc_spinner_textfield_background_material = 2131231090;
        abc_switch_thumb_material = 2131231091;
        abc_switch_track_mtrl_alpha = 2131231092;
        abc_tab_indicator_material = 2131231093;
        abc_text_cursor_material = 2131231095;
        abc_text_select_handle_left_mtrl_dark = 2131231096;
        abc_text_select_handle_left_mtrl_light = 2131231097;
        abc_text_select_handle_middle_mtrl_dark = 2131231098;
        abc_text_select_handle_middle_mtrl_light = 2131231099;
        abc_text_select_handle_right_mtrl_dark = 2131231100;
        abc_text_select_handle_right_mtrl_light = 2131231101;
        abc_textfield_activated_mtrl_alpha = 2131231102;
        abc_textfield_default_mtrl_alpha = 2131231103;
        abc_textfield_search_activated_mtrl_alpha = 2131231104;
        abc_textfield_search_default_mtrl_alpha = 2131231105;
        abc_textfield_search_material = 2131231106;
        // Last of the 47 assignments, one for each blank final declared above; none of the
        // assigned values repeats an inline value.
        abc_vector_test = 2131231107;
    }
}
