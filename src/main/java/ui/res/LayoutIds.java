/*
 * Maps layout names to int constants whose values increase down the list. Being compile-time
 * constants, they are inlined into referring classes, and all values differ, so each name can
 * serve as its own case label in one switch.
 */
package ui.res;

public final class LayoutIds {
    /**
     * Values are not evenly spaced. fragment_content_format is 2131558572 and fragment_more_fuc is
     * 2131558640, while the fragment_sub_ entries run without gaps from 2131558662 to 2131558667.
     */
    public static final int fragment_content_format = 2131558572;
    public static final int fragment_more_fuc = 2131558640;
    public static final int fragment_sheet_border_format = 2131558654;
    public static final int fragment_sheet_cell_format = 2131558655;
    public static final int fragment_sheet_text_format = 2131558656;
    public static final int fragment_sub_border_style_menu = 2131558662;
    public static final int fragment_sub_cell_bg_fill_menu = 2131558663;
    public static final int fragment_sub_col_opt_menu = 2131558664;
    public static final int fragment_sub_data_format_menu = 2131558665;
    public static final int fragment_sub_frozen_cell_menu = 2131558666;
    public static final int fragment_sub_row_opt_menu = 2131558667;
    /**
     * This name ends with an underscore and must be written that way by callers.
     */
    public static final int fragment_text_format_ = 2131558669;
    public static final int fragment_voice_input_fuc = 2131558670;
    public static final int layout_cust_notification = 2131558696;
    public static final int layout_edit_format_setting_btn = 2131558709;
    public static final int layout_head_sub_toolbar_menu = 2131558724;
    public static final int layout_toolbar = 2131558806;
    public static final int toast_cust_icon = 2131558897;
}
