/*
 * Holds one int constant per attribute name. Each is a compile-time constant, so its value is
 * copied into every class that reads it, and changing a value needs those classes recompiled.
 */
package ui.res;

public final class AttrIds {
    /**
     * Values rise in listed order but skip ahead at places: font_color_drawables is 2130903092
     * while the next name has 2130903103. No id can be derived from another by adding an offset.
     */
    public static final int font_color2 = 2130903090;
    public static final int font_color2_value = 2130903091;
    public static final int font_color_drawables = 2130903092;
    public static final int iflydocs_android_sdk_font_color = 2130903103;
    public static final int st_data_format_k = 2130903129;
    public static final int st_data_format_v = 2130903130;
    public static final int tab_checked_drawables = 2130903131;
    public static final int tab_code_checked_drawables = 2130903133;
    public static final int tab_code_normal_drawables = 2130903134;
    public static final int tab_normal_drawables = 2130903135;
    public static final int tab_sheet_checked_drawables = 2130903137;
    public static final int tab_sheet_normal_drawables = 2130903138;
}
