/*
 * Declares compile-time int constants, one per view id, which callers pass to view lookups. Each
 * is a constant expression, so the compiler copies its value into every class that reads it, and a
 * changed value only takes effect in callers that are recompiled. The same property lets these
 * constants serve as switch case labels, and every value here is distinct, which a switch listing
 * several of them requires. Nothing is computed or stored at run time, so there is no shared state
 * and no required call order.
 */
package ui.res;

/**
 * View ids used with findViewById. Each value must equal the id the layouts were built with, or
 * the lookup returns null.
 */
public final class ViewIds {
    /**
     * Names and values follow the regenerated resource table. Hand edits drift from the layouts.
     */
    public static final int btn_back = 2131361912;
    /**
     * btn_cell_column sorts ahead of its four operation ids, which run 2131361922 to 2131361925,
     * one apart, in name order.
     */
    public static final int btn_cell_column = 2131361921;
    public static final int btn_cell_column_delete_curone = 2131361922;
    public static final int btn_cell_column_hide_curone = 2131361923;
    public static final int btn_cell_column_insert_leftone = 2131361924;
    public static final int btn_cell_column_insert_rightone = 2131361925;
    /**
     * The five frozen ids run 2131361926 to 2131361930 in name order, so cancel sorts before cell,
     * col and row; the order here follows spelling only.
     */
    public static final int btn_cell_frozen = 2131361926;
    public static final int btn_cell_frozen_cancel = 2131361927;
    public static final int btn_cell_frozen_cell = 2131361928;
    public static final int btn_cell_frozen_col = 2131361929;
    public static final int btn_cell_frozen_row = 2131361930;
    public static final int btn_cell_merge = 2131361931;
    public static final int btn_cell_row = 2131361932;
    public static final int btn_cell_row_delete_curone = 2131361933;
    public static final int btn_cell_row_hide_curone = 2131361934;
    /**
     * insert_downone (2131361935) sorts before insert_upone (2131361936) by spelling, just as the
     * column pair puts leftone before rightone.
     */
    public static final int btn_cell_row_insert_downone = 2131361935;
    public static final int btn_cell_row_insert_upone = 2131361936;
    /**
     * Values are not contiguous: btn_cell_row_insert_upone is 2131361936 and btn_decimalnum_add is
     * 2131361938. No id may be derived from a neighbour by adding an offset.
     */
    public static final int btn_decimalnum_add = 2131361938;
    public static final int btn_decimalnum_sub = 2131361939;
    public static final int btn_sheet_cell_bg = 2131361948;
    public static final int btn_sheet_cell_dataformat = 2131361949;
    /**
     * The dataformat buttons are one group, one id per format choice. Code that switches on these
     * ids must list every one of them, or a choice is silently ignored.
     */
    public static final int btn_sheet_cell_dataformat_date = 2131361950;
    public static final int btn_sheet_cell_dataformat_dateline = 2131361951;
    public static final int btn_sheet_cell_dataformat_datetime = 2131361952;
    public static final int btn_sheet_cell_dataformat_digit = 2131361953;
    public static final int btn_sheet_cell_dataformat_digitdot = 2131361954;
    public static final int btn_sheet_cell_dataformat_fenshu = 2131361955;
    public static final int btn_sheet_cell_dataformat_normal = 2131361956;
    public static final int btn_sheet_cell_dataformat_percent = 2131361957;
    public static final int btn_sheet_cell_dataformat_percentdot = 2131361958;
    public static final int btn_sheet_cell_dataformat_rmb = 2131361959;
    public static final int btn_sheet_cell_dataformat_rmbdot = 2131361960;
    public static final int btn_sheet_cell_dataformat_science = 2131361961;
    public static final int btn_sheet_cell_dataformat_text = 2131361962;
    /**
     * The dataformat group holds fourteen ids, 2131361950 through 2131361963, with no gap.
     * btn_sheet_cell_dataformat, just before it, shares the prefix but is not one of the choices,
     * so a test on the name prefix would also match it.
     */
    public static final int btn_sheet_cell_dataformat_time = 2131361963;
    /**
     * The capital S is part of the identifier. Java names are case-sensitive, so a reference
     * spelled linestyle does not compile.
     */
    public static final int btn_sheet_cell_lineStyle = 2131361964;
    /**
     * The border style checkboxes mirror the border drawables and the sheet_line drawables by
     * suffix. Keep these sets in step when any of them changes.
     */
    public static final int cb_sheet_border_style_all = 2131361973;
    public static final int cb_sheet_border_style_bottom = 2131361974;
    public static final int cb_sheet_border_style_inner = 2131361975;
    public static final int cb_sheet_border_style_left = 2131361976;
    public static final int cb_sheet_border_style_line1 = 2131361977;
    public static final int cb_sheet_border_style_line2 = 2131361978;
    public static final int cb_sheet_border_style_line3 = 2131361979;
    public static final int cb_sheet_border_style_line4 = 2131361980;
    public static final int cb_sheet_border_style_line5 = 2131361981;
    public static final int cb_sheet_border_style_line6 = 2131361982;
    /**
     * Code that adds an offset to cb_sheet_border_style_line1 (2131361977) stays within the line
     * run only for offsets 0 to 5. Offset 6 gives 2131361983, which is cb_sheet_border_style_none.
     */
    public static final int cb_sheet_border_style_none = 2131361983;
    public static final int cb_sheet_border_style_outer = 2131361984;
    public static final int cb_sheet_border_style_right = 2131361985;
    public static final int cb_sheet_border_style_top = 2131361986;
    /**
     * The text size ids are sorted as strings, so 9 comes after 18. Their order here is not the
     * numeric order of the sizes.
     */
    public static final int cb_sheet_text_11 = 2131361987;
    public static final int cb_sheet_text_12 = 2131361988;
    public static final int cb_sheet_text_14 = 2131361989;
    public static final int cb_sheet_text_16 = 2131361990;
    public static final int cb_sheet_text_18 = 2131361991;
    public static final int cb_sheet_text_9 = 2131361992;
    /**
     * cb_sheet_text_align_center (2131361994) and cb_sheet_text_center (2131361997) are separate
     * ids. Using one in place of the other binds a different checkbox.
     */
    public static final int cb_sheet_text_align_bottom = 2131361993;
    public static final int cb_sheet_text_align_center = 2131361994;
    public static final int cb_sheet_text_align_top = 2131361995;
    public static final int cb_sheet_text_bold = 2131361996;
    public static final int cb_sheet_text_center = 2131361997;
    public static final int cb_sheet_text_italic = 2131361998;
    public static final int cb_sheet_text_left = 2131361999;
    public static final int cb_sheet_text_right = 2131362000;
    public static final int cb_sheet_text_strike = 2131362001;
    /**
     * The spelling "undeline" is part of the identifier, and references must use it exactly as
     * written.
     */
    public static final int cb_sheet_text_undeline = 2131362002;
    /**
     * custom_toast_layout, toast_icon and toast_text are found only in a view tree that contains
     * views with these ids. A lookup on any other tree returns null.
     */
    public static final int custom_toast_layout = 2131362149;
    public static final int fl_no_keyboard_func_container = 2131362489;
    public static final int fl_toolbar = 2131362505;
    public static final int fl_toolbar_sub_menu = 2131362508;
    public static final int icon = 2131362553;
    public static final int iv_1 = 2131362627;
    public static final int iv_arrow_right = 2131362634;
    public static final int iv_info = 2131362701;
    public static final int iv_keyboard = 2131362718;
    public static final int iv_preview = 2131362780;
    public static final int iv_redo = 2131362788;
    public static final int iv_selected = 2131362796;
    public static final int iv_undo = 2131362807;
    /**
     * The spelling "contaner" belongs to the identifier. Keep it as written.
     */
    public static final int ll_cell_bg_color_contaner = 2131362869;
    public static final int ll_color_select = 2131362871;
    public static final int ll_textformat_container = 2131363030;
    public static final int message = 2131363095;
    /**
     * The rbnt_note_* ids are the note editor's format options. Height suffixes such as 1_5 use an
     * underscore in place of a decimal point.
     */
    public static final int rbnt_note_content_center = 2131363240;
    /**
     * The height run has six ids, height1 through height3, at 2131363241 to 2131363246. Here name
     * order happens to match the numeric heights.
     */
    public static final int rbnt_note_content_height1 = 2131363241;
    public static final int rbnt_note_content_height1_5 = 2131363242;
    public static final int rbnt_note_content_height1_7 = 2131363243;
    public static final int rbnt_note_content_height2 = 2131363244;
    public static final int rbnt_note_content_height2_5 = 2131363245;
    public static final int rbnt_note_content_height3 = 2131363246;
    public static final int rbnt_note_content_indent = 2131363247;
    public static final int rbnt_note_content_justify = 2131363248;
    public static final int rbnt_note_content_left = 2131363249;
    public static final int rbnt_note_content_order = 2131363250;
    public static final int rbnt_note_content_outdent = 2131363251;
    public static final int rbnt_note_content_right = 2131363252;
    public static final int rbnt_note_content_schedule = 2131363253;
    public static final int rbnt_note_content_unorder = 2131363254;
    public static final int rbnt_note_text_bold = 2131363255;
    /**
     * The spelling "hightlight" is part of the identifier. Renaming it breaks every reference to
     * the constant.
     */
    public static final int rbnt_note_text_hightlight = 2131363256;
    public static final int rbnt_note_text_italic = 2131363257;
    public static final int rbnt_note_text_normal = 2131363258;
    /**
     * The size ids again sort 9 last. Do not read their order as ascending sizes.
     */
    public static final int rbnt_note_text_size11 = 2131363259;
    public static final int rbnt_note_text_size12 = 2131363260;
    public static final int rbnt_note_text_size14 = 2131363261;
    public static final int rbnt_note_text_size16 = 2131363262;
    public static final int rbnt_note_text_size18 = 2131363263;
    public static final int rbnt_note_text_size9 = 2131363264;
    public static final int rbnt_note_text_strike = 2131363265;
    public static final int rbnt_note_text_sub = 2131363266;
    public static final int rbnt_note_text_super = 2131363267;
    /**
     * The four title ids run 2131363268 to 2131363271 and rise with the title number.
     */
    public static final int rbnt_note_text_title1 = 2131363268;
    public static final int rbnt_note_text_title2 = 2131363269;
    public static final int rbnt_note_text_title3 = 2131363270;
    public static final int rbnt_note_text_title4 = 2131363271;
    public static final int rbnt_note_text_underline = 2131363272;
    public static final int rg_basic_format = 2131363278;
    public static final int rg_basic_format_list = 2131363279;
    public static final int rg_font_color = 2131363281;
    public static final int rg_text_size = 2131363298;
    public static final int rg_title = 2131363299;
    public static final int sub_tool_bar = 2131363418;
    public static final int sw_cell_newline = 2131363424;
    public static final int tl_toolbar_menu_fix = 2131363481;
    public static final int tl_toolbar_menu_scroll = 2131363482;
    public static final int toast_icon = 2131363483;
    public static final int toast_text = 2131363484;
    public static final int tv_1 = 2131363505;
    public static final int tv_deci_count = 2131363584;
    public static final int tv_info = 2131363637;
    public static final int tv_selected = 2131363824;
    public static final int tv_title = 2131363860;
    public static final int undo_redo = 2131363875;
    public static final int v_toolbar_split = 2131363901;
    /**
     * This is the last entry by name and carries the largest value in the class, 2131363927.
     */
    public static final int vp_toolbar_menu_item = 2131363927;
}
