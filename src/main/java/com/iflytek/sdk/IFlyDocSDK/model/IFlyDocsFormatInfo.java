/*
 * Converts a raw Format into a view with enum-typed styles for callers. transferFormat copies the
 * four boolean styles, passes each colour, list, indent, align, header and size value through its
 * enum's lookup method, and turns the code-block string into a boolean. The original Format stays
 * in format for any field not mapped here.
 */
package com.iflytek.sdk.IFlyDocSDK.model;

import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorAlignStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorColorStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorFontSizeStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorHeaderStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorIndentStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorListStyle;

/**
 * 富文本格式发生变化时回调的样式对象
 */
public class IFlyDocsFormatInfo {
    // 加粗
    public boolean pbold;
    // 斜体
    public boolean pitalic;
    // 下划线
    public boolean punderline;
    // 删除线
    public boolean pstrike;
    // 背景色
    public EditorColorStyle pbackground;
    // bullet 无序
    // ordered 有序
    // unchecked 任务（未勾选）
    // checked 任务（已勾选）
    public EditorListStyle list;
    // 缩进样式
    public EditorIndentStyle indent;
    // 对齐样式
    public EditorAlignStyle align;
    // H1、H2、H3、H4、H5、H6、正文
    public EditorHeaderStyle header;
    // 去除h1~h6样式剩下的字体大小
    // normal（默认）、small、large、huge
    // 或者 “12px” “14px” “16px” ...
    // （默认的15px，在编辑器首次初始化时设置）
    public EditorFontSizeStyle fontSize;

    // 文字颜色
    public EditorColorStyle fontColor;

    // 代码块
    public boolean codeBlock;



    // 原始样式对象
    public Format format;


    /**
     * value must be non-null, because its fields are read without a check and a null value throws
     * NullPointerException on the first access.
     */
    public static IFlyDocsFormatInfo transferFormat(Format value) {
        IFlyDocsFormatInfo result = new IFlyDocsFormatInfo();
        result.format = value;
        result.pbold = value.bold;
        result.pitalic = value.italic;
        result.punderline = value.underline;
        result.pstrike = value.strike;
        result.pbackground = EditorColorStyle.getEditorColorStyle(value.background);
        result.list = EditorListStyle.getEditorListStyle(value.list);
        // indent and header are ints, so concatenation turns them into strings before the lookup:
        // an indent of 2 is looked up as "2", and a header left at 0 as "0".
        result.indent = EditorIndentStyle.getEditorIndentStyle(value.indent + "");
        result.align = EditorAlignStyle.getEditorAlignStyle(value.align);
        result.header = EditorHeaderStyle.getEditorHeaderStyle(value.header + "");
        // fontSize is parsed from value.size, not from value.font, the typeface field.
        result.fontSize = EditorFontSizeStyle.getEditorFontSizeStyle(value.size);
        result.fontColor = EditorColorStyle.getEditorColorStyle(value.color);
        // Only the exact string plain gives true; null or any other value gives false, and calling
        // equals on the literal keeps a null codeBlock from throwing.
        result.codeBlock = "plain".equals(value.codeBlock);
        return result;
    }

    @Override
    public String toString() {
        // Leaves out format, so the raw style object does not appear in this string.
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
