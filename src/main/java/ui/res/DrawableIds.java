/*
 * Maps drawable names to int constants. Each field is a compile-time constant, so its value is
 * inlined into every class that reads it, and a changed value takes effect only after those
 * classes are recompiled. Values rise strictly from top to bottom, and the listing follows the
 * character order of the names. No two fields share a value, so all of them can sit as case labels
 * in a single switch.
 */
package ui.res;

public final class DrawableIds {
    /**
     * The first and smallest value in the class, 2131231122. Every later field is larger.
     */
    public static final int bg_album_border = 2131231122;
    /**
     * Each plain colour name is followed by its 8-suffixed form, exactly one higher. For example,
     * color_cyan is 2131231135 and color_cyan8 is 2131231136.
     */
    public static final int color_cyan = 2131231135;
    public static final int color_cyan8 = 2131231136;
    public static final int color_green = 2131231137;
    public static final int color_green8 = 2131231138;
    /**
     * The grey entries step by one through suffixes 3 to 8, from 2131231139 to 2131231145. Neither
     * name nor value gives a grey with suffix 1 or 2.
     */
    public static final int color_grey = 2131231139;
    public static final int color_grey3 = 2131231140;
    public static final int color_grey4 = 2131231141;
    public static final int color_grey5 = 2131231142;
    public static final int color_grey6 = 2131231143;
    public static final int color_grey7 = 2131231144;
    public static final int color_grey8 = 2131231145;
    public static final int color_lakeblue = 2131231146;
    public static final int color_lakeblue8 = 2131231147;
    public static final int color_orange = 2131231148;
    public static final int color_orange8 = 2131231149;
    public static final int color_purple = 2131231150;
    public static final int color_purple8 = 2131231151;
    public static final int color_red = 2131231152;
    public static final int color_red8 = 2131231153;
    public static final int color_rosered = 2131231154;
    public static final int color_rosered8 = 2131231155;
    /**
     * color_white has no 8-suffixed partner, so the pattern of a plain name plus one higher breaks
     * here. color_yellow follows directly at 2131231157.
     */
    public static final int color_white = 2131231156;
    public static final int color_yellow = 2131231157;
    public static final int color_yellow8 = 2131231158;
    /**
     * The value jumps from 2131231158 to 2131231293 here. Because an underscore sorts before a
     * lowercase letter, the double-underscore name comes ahead of ic_align_center_checked.
     */
    public static final int ic__italic_checked = 2131231293;
    public static final int ic__italic_normal = 2131231294;
    /**
     * Checked and normal forms of one alignment differ by one, for example 2131231304 and
     * 2131231305. Code that picks the other state must use the named constant rather than add or
     * subtract one.
     */
    public static final int ic_align_center_checked = 2131231304;
    public static final int ic_align_center_noraml = 2131231305;
    public static final int ic_align_left_checked = 2131231306;
    public static final int ic_align_left_normal = 2131231307;
    public static final int ic_align_right_checked = 2131231308;
    public static final int ic_align_right_normal = 2131231309;
    public static final int ic_back_normal = 2131231344;
    public static final int ic_bold_checked = 2131231345;
    public static final int ic_bold_normal = 2131231346;
    /**
     * Eight border entries run from ic_border_all at 2131231347 to ic_border_top at 2131231354
     * with no gaps. They are ordered by name, not by any position on a cell.
     */
    public static final int ic_border_all = 2131231347;
    public static final int ic_border_bottom = 2131231348;
    public static final int ic_border_inner = 2131231349;
    public static final int ic_border_left = 2131231350;
    public static final int ic_border_none = 2131231351;
    public static final int ic_border_outer = 2131231352;
    public static final int ic_border_right = 2131231353;
    public static final int ic_border_top = 2131231354;
    public static final int ic_color_divider = 2131231364;
    /**
     * The add and sub entries are adjacent values, 2131231398 and 2131231399.
     */
    public static final int ic_decimalnum_add = 2131231398;
    public static final int ic_decimalnum_sub = 2131231399;
    public static final int ic_done_green = 2131231412;
    /**
     * These are two distinct ids one apart: the green form is 2131231435 and the white form
     * 2131231436.
     */
    public static final int ic_font_color_checked_green = 2131231435;
    public static final int ic_font_color_checked_white = 2131231436;
    public static final int ic_highlight_checked = 2131231481;
    public static final int ic_highlight_normal = 2131231482;
    /**
     * The indent and outdent pairs use normal and pressed names rather than normal and checked.
     * Code that toggles them must refer to these names.
     */
    public static final int ic_indent_normal = 2131231484;
    public static final int ic_indent_pressed = 2131231485;
    public static final int ic_input_back = 2131231489;
    public static final int ic_justify_align_checked = 2131231497;
    public static final int ic_justify_align_normal = 2131231498;
    /**
     * ic_keyboard is 2131231499 and ic_keyboard_down_normal is 2131231501. The gap of two is part
     * of the table.
     */
    public static final int ic_keyboard = 2131231499;
    public static final int ic_keyboard_down_normal = 2131231501;
    public static final int ic_keyboard_down_pressed = 2131231502;
    public static final int ic_menu_right_arrow = 2131231547;
    public static final int ic_ordered_list_checked = 2131231600;
    public static final int ic_ordered_list_normal = 2131231601;
    public static final int ic_outdent_normal = 2131231602;
    public static final int ic_outdent_pressed = 2131231603;
    public static final int ic_schedule_checked = 2131231635;
    public static final int ic_schedule_normal = 2131231636;
    public static final int ic_sheet_toolbar_newline = 2131231648;
    /**
     * The entries prefixed ic_st_ run without gaps from 2131231654 to 2131231688, and their order
     * is set only by the characters of their names. For example, ic_st_rowl_delete at 2131231665
     * falls just before ic_st_tb_algin_left at 2131231666.
     */
    public static final int ic_st_col_delete = 2131231654;
    public static final int ic_st_col_frozen_cancel = 2131231655;
    public static final int ic_st_col_frozen_first = 2131231656;
    public static final int ic_st_col_frozen_positon = 2131231657;
    public static final int ic_st_col_hide = 2131231658;
    public static final int ic_st_col_left_insert = 2131231659;
    public static final int ic_st_col_right_insert = 2131231660;
    public static final int ic_st_row_bottom_insert = 2131231661;
    public static final int ic_st_row_frozen_first = 2131231662;
    public static final int ic_st_row_hide = 2131231663;
    public static final int ic_st_row_top_insert = 2131231664;
    public static final int ic_st_rowl_delete = 2131231665;
    public static final int ic_st_tb_algin_left = 2131231666;
    public static final int ic_st_tb_align_bottom = 2131231667;
    public static final int ic_st_tb_align_hcenter = 2131231668;
    public static final int ic_st_tb_align_right = 2131231669;
    public static final int ic_st_tb_align_top = 2131231670;
    public static final int ic_st_tb_align_vcenter = 2131231671;
    /**
     * Each ic_st_tb_ entry that also has a checked form is followed by that form, one higher. For
     * example, ic_st_tb_border is 2131231672 and ic_st_tb_border_checked is 2131231673.
     */
    public static final int ic_st_tb_border = 2131231672;
    public static final int ic_st_tb_border_checked = 2131231673;
    public static final int ic_st_tb_cell = 2131231674;
    public static final int ic_st_tb_cell_border = 2131231675;
    public static final int ic_st_tb_cell_checked = 2131231676;
    public static final int ic_st_tb_cell_col_opt = 2131231677;
    public static final int ic_st_tb_cell_frozen = 2131231678;
    public static final int ic_st_tb_cell_merge = 2131231679;
    public static final int ic_st_tb_cell_row_opt = 2131231680;
    public static final int ic_st_tb_cell_unmerge = 2131231681;
    public static final int ic_st_tb_data_format = 2131231682;
    public static final int ic_st_tb_decimal_num = 2131231683;
    public static final int ic_st_tb_fill = 2131231684;
    public static final int ic_st_tb_img = 2131231685;
    public static final int ic_st_tb_img_checked = 2131231686;
    public static final int ic_st_tb_text = 2131231687;
    public static final int ic_st_tb_text_checked = 2131231688;
    /**
     * The strikethrough, sub and super pairs list the checked form first. The checked value is
     * always the lower one, such as 2131231689 against 2131231690.
     */
    public static final int ic_strikethrough_checked = 2131231689;
    public static final int ic_strikethrough_normal = 2131231690;
    public static final int ic_sub_checked = 2131231691;
    public static final int ic_sub_normal = 2131231692;
    public static final int ic_super_checked = 2131231693;
    public static final int ic_super_normal = 2131231694;
    /**
     * The two toast entries are 2131231700 and 2131231701. The toolbar entries follow from
     * 2131231702.
     */
    public static final int ic_toast_success = 2131231700;
    public static final int ic_toast_warn = 2131231701;
    public static final int ic_toolbar_add = 2131231702;
    public static final int ic_toolbar_add_green = 2131231703;
    public static final int ic_toolbar_code_block_green = 2131231704;
    /**
     * The ordered entries have plain, disable and green forms at three consecutive values,
     * 2131231705 to 2131231707. The text entries at 2131231714 to 2131231716 follow the same
     * layout.
     */
    public static final int ic_toolbar_ordered = 2131231705;
    public static final int ic_toolbar_ordered_disable = 2131231706;
    public static final int ic_toolbar_ordered_green = 2131231707;
    /**
     * These names end in a trailing underscore. Code must use them exactly, underscore included,
     * for the reference to compile.
     */
    public static final int ic_toolbar_restore_ = 2131231708;
    public static final int ic_toolbar_restore_checked_ = 2131231709;
    public static final int ic_toolbar_revocation_ = 2131231710;
    public static final int ic_toolbar_revocation_checked_ = 2131231711;
    public static final int ic_toolbar_selection_filter = 2131231712;
    public static final int ic_toolbar_selection_filter_green = 2131231713;
    public static final int ic_toolbar_text = 2131231714;
    public static final int ic_toolbar_text_disable = 2131231715;
    public static final int ic_toolbar_text_green = 2131231716;
    public static final int ic_underline_checked = 2131231720;
    public static final int ic_underline_normal = 2131231721;
    public static final int ic_unordered_list_checked = 2131231722;
    public static final int ic_unordered_list_normal = 2131231723;
    /**
     * my_cursor is 2131231800, a long way above the 2131231723 just before it.
     */
    public static final int my_cursor = 2131231800;
    /**
     * The selector_ entries start at 2131231842. Many share a stem with an ic_ pair above, for
     * example selector_bold and ic_bold_checked. Each such name is still its own id, with a value
     * distinct from both ic_ members.
     */
    public static final int selector_align_center = 2131231842;
    public static final int selector_align_left = 2131231843;
    public static final int selector_align_right = 2131231844;
    public static final int selector_bg_st_tb_btn = 2131231848;
    public static final int selector_bg_st_tb_btn_round = 2131231849;
    public static final int selector_bold = 2131231850;
    /**
     * Each selector_font_color_ colour has a plain form and a 4-suffixed form, one apart. For
     * example, cyan is 2131231864 and cyan4 is 2131231865, while the color_ entries above use the
     * suffix 8.
     */
    public static final int selector_font_color_cyan = 2131231864;
    public static final int selector_font_color_cyan4 = 2131231865;
    public static final int selector_font_color_green = 2131231866;
    public static final int selector_font_color_green4 = 2131231867;
    public static final int selector_font_color_grey = 2131231868;
    public static final int selector_font_color_grey3 = 2131231869;
    public static final int selector_font_color_grey4 = 2131231870;
    public static final int selector_font_color_grey5 = 2131231871;
    public static final int selector_font_color_grey6 = 2131231872;
    public static final int selector_font_color_grey7 = 2131231873;
    public static final int selector_font_color_grey8 = 2131231874;
    public static final int selector_font_color_lake_blue = 2131231875;
    public static final int selector_font_color_lake_blue4 = 2131231876;
    public static final int selector_font_color_orange = 2131231877;
    public static final int selector_font_color_orange4 = 2131231878;
    public static final int selector_font_color_purple = 2131231879;
    public static final int selector_font_color_purple4 = 2131231880;
    public static final int selector_font_color_red = 2131231881;
    public static final int selector_font_color_red4 = 2131231882;
    public static final int selector_font_color_rose_red = 2131231883;
    public static final int selector_font_color_rose_red4 = 2131231884;
    /**
     * As with color_white, the white selector has no numbered partner. Its value, 2131231885, sits
     * directly before yellow's 2131231886.
     */
    public static final int selector_font_color_white = 2131231885;
    public static final int selector_font_color_yellow = 2131231886;
    public static final int selector_font_color_yellow4 = 2131231887;
    public static final int selector_highlight = 2131231889;
    public static final int selector_indent = 2131231890;
    public static final int selector_italic = 2131231891;
    /**
     * After selector_item_bg at 2131231892 the next value is 2131231906, and the list entries that
     * follow jump again from 2131231912 to 2131231962.
     */
    public static final int selector_item_bg = 2131231892;
    public static final int selector_justify_align = 2131231906;
    public static final int selector_keyboard_down = 2131231907;
    public static final int selector_list_bullet = 2131231910;
    public static final int selector_list_order = 2131231911;
    public static final int selector_list_uncheck = 2131231912;
    public static final int selector_outdent = 2131231962;
    public static final int selector_replace_last_bg = 2131231967;
    public static final int selector_replace_next_bg = 2131231968;
    public static final int selector_strikethrough = 2131231976;
    public static final int selector_sub = 2131231977;
    public static final int selector_super = 2131231978;
    public static final int selector_text_button_bg = 2131231983;
    /**
     * These two selector names keep the same trailing underscore as their ic_toolbar_
     * counterparts.
     */
    public static final int selector_toolbar_restore_ = 2131231985;
    public static final int selector_toolbar_revocation_ = 2131231986;
    public static final int selector_toolbar_selection_filter = 2131231987;
    public static final int selector_toolbar_selection_image = 2131231988;
    public static final int selector_underline = 2131231990;
    /**
     * The shape_ entries are spaced unevenly: 2131232034, 2131232109, 2131232119, then 2131232126
     * and 2131232127.
     */
    public static final int shape_color_pannel_item_checked = 2131232034;
    public static final int shape_sdk_gray_radius4 = 2131232109;
    public static final int shape_st_tb_font_color = 2131232119;
    public static final int shape_toast = 2131232126;
    public static final int shape_toast2 = 2131232127;
    /**
     * The six sheet_line entries run without gaps from 2131232143 to 2131232148, the largest value
     * in the class.
     */
    public static final int sheet_line1 = 2131232143;
    public static final int sheet_line2 = 2131232144;
    public static final int sheet_line3 = 2131232145;
    public static final int sheet_line4 = 2131232146;
    public static final int sheet_line5 = 2131232147;
    public static final int sheet_line6 = 2131232148;
}
