/*
 * Turns the raw Format read from the editor into enum-typed and boolean fields that the formatting
 * UI can compare directly. transferFormat copies the four boolean marks as they are and maps each
 * styled attribute through its enum's static lookup. It also keeps the original Format in the
 * format field. toString prints every derived field but leaves out the raw format.
 */
package com.iflytek.sdk.IFlyDocSDK.js.jsClass.format.model;

import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorAlignStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorColorStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorFontSizeStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorHeaderStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorIndentStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorListStyle;
import com.iflytek.sdk.IFlyDocSDK.model.Format;

public class IFlyDocsFormatInfo {

    public EditorAlignStyle align;
    public boolean codeBlock;
    public EditorColorStyle fontColor;
    public EditorFontSizeStyle fontSize;
    public EditorHeaderStyle header;
    public EditorIndentStyle indent;
    public EditorListStyle list;
    public EditorColorStyle pbackground;
    public boolean pbold;
    public boolean pitalic;
    public boolean pstrike;
    public boolean punderline;
    /**
     * Keeps the unconverted source, so callers can still reach values that have no enum
     * counterpart.
     */
    public Format format;

    /**
     * The format argument must not be null, because its fields are read without a check. Indent
     * and header are turned into text by concatenating them with "" before lookup. codeBlock is
     * true only when format.codeBlock equals "plain"; a null or any other value gives false.
     */
    public static IFlyDocsFormatInfo transferFormat(Format format) {
        IFlyDocsFormatInfo formatInfo = new IFlyDocsFormatInfo();
        formatInfo.format = format;
        formatInfo.pbold = format.bold;
        formatInfo.pitalic = format.italic;
        formatInfo.punderline = format.underline;
        formatInfo.pstrike = format.strike;
        formatInfo.pbackground = EditorColorStyle.getEditorColorStyle(format.background);
        formatInfo.list = EditorListStyle.getEditorListStyle(format.list);
        formatInfo.indent = EditorIndentStyle.getEditorIndentStyle(format.indent + "");
        formatInfo.align = EditorAlignStyle.getEditorAlignStyle(format.align);
        formatInfo.header = EditorHeaderStyle.getEditorHeaderStyle(format.header + "");
        // The font size is looked up from format.size, not from format.font, the typeface field.
        formatInfo.fontSize = EditorFontSizeStyle.getEditorFontSizeStyle(format.size);
        formatInfo.fontColor = EditorColorStyle.getEditorColorStyle(format.color);
        formatInfo.codeBlock = "plain".equals(format.codeBlock);
        return formatInfo;
    }

    @Override
    public String toString() {
        return "IFlyDocsFormatInfo{" +
                "pbold=" + pbold +
                ", pitalic=" + pitalic +
                ", punderline=" + punderline +
                ", pstrike=" + pstrike +
                ", pbackground=" + pbackground +
                ", list=" + list +
                ", indent=" + indent +
                ", align=" + align +
                ", header=" + header +
                ", fontSize=" + fontSize +
                ", fontColor=" + fontColor +
                ", codeBlock=" + codeBlock +
                '}';
    }
}
