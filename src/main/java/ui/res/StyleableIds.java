/*
 * Pairs three int arrays with index constants. Each index constant is a position in the array
 * whose name matches its prefix. Each group's indices run from zero to one less than that array's
 * length, so every index selects an element.
 */
package ui.res;

public final class StyleableIds {
    /**
     * The BaseEditToolbar_ indices 0 to 7 cover all eight elements of BaseEditToolbar. For
     * example, BaseEditToolbar_redoRes is 5, which selects 2130969569.
     */
    public static final int BaseEditToolbar_checkedRes = 0;
    public static final int BaseEditToolbar_doneRes = 1;
    public static final int BaseEditToolbar_isUndo = 2;
    public static final int BaseEditToolbar_keyboardDownRes = 3;
    public static final int BaseEditToolbar_keyboardUpRes = 4;
    public static final int BaseEditToolbar_redoRes = 5;
    public static final int BaseEditToolbar_unCheckedRes = 6;
    public static final int BaseEditToolbar_undoRes = 7;
    public static final int IFlyDocsBaseEditorView_editorViewName = 0;
    public static final int IFlyDocsBaseEditorView_useProgressBar = 1;
    /**
     * SheetFormatSettingView_show_arrow is 4 and selects 2130969622 in the SheetFormatSettingView
     * array.
     */
    public static final int SheetFormatSettingView_format_src = 0;
    public static final int SheetFormatSettingView_format_title = 1;
    public static final int SheetFormatSettingView_selected_src = 2;
    public static final int SheetFormatSettingView_selected_title = 3;
    public static final int SheetFormatSettingView_show_arrow = 4;
    public static final int SheetFormatSettingView_show_format_src = 5;
    public static final int SheetFormatSettingView_show_selected_src = 6;
    public static final int SheetFormatSettingView_show_selected_title = 7;
    /**
     * Unlike the int fields, these arrays are not compile-time constants, so code that reads them
     * fetches them from this class at run time. Their element order must stay in step with the
     * index constants above.
     */
    public static final int[] BaseEditToolbar = new int[] { 2130968776, 2130969009, 2130969224, 2130969256, 2130969257, 2130969569, 2130969844, 2130969845 };
    public static final int[] IFlyDocsBaseEditorView = new int[] { 2130969031, 2130969850 };
    public static final int[] SheetFormatSettingView = new int[] { 2130969121, 2130969122, 2130969606, 2130969607, 2130969622, 2130969625, 2130969629, 2130969630 };
}
