/*
 * Holds the style of the current rich-text selection. Several fields map to hyphenated JSON keys
 * through Gson's SerializedName, for example codeBlock to code-block and lineHeight to
 * line-height. equals compares every field, textLength and blockquote included, and
 * IFlyDocsFormatInfo.transferFormat turns an instance into enum-typed styles.
 */
package com.iflytek.sdk.IFlyDocSDK.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * 富文本内的选中内容的样式对象
 */
public class Format {
    // 加粗
    public boolean bold;
    // 斜体
    public boolean italic;
    // 下划线
    public boolean underline;
    // 删除线
    public boolean strike;
    // 背景色
    public String background;
    // 文字颜色
    public String color;
    // 文字样式 normal\serif\monospace
    public String font;
    // h1、h2、h3、h4、h5、h6，不设置文字大小的话与文字大小关键字一一对应
    public int header;
    // 0-8 无符号
    public int indent;
    // bullet、ordered、unchecked、checked
    public String list;
    // center、right、justify（两端对齐）
    public String align;
    // small、large、huge
    public String size;
    // 代码块，plain
    @SerializedName("code-block")
    public String codeBlock;
    // super（上标）、sub（下标）
    public String script;
    // 选中内容的长度
    public int textLength;
    // 行距
    @SerializedName("line-height")
    public String lineHeight;
    // 块级样式---->文字大小
    @SerializedName("style-size")
    public String styleSize;

    // 块级样式---->缩进
    @SerializedName("text-indent")
    public String textIndent;

    // 块级样式---->行距
    @SerializedName("style-block-size")
    public String styleBlockSize;

    // 块级样式---->字体样式
    @SerializedName("style-font")
    public String styleFont;

    // 块级样式---->颜色
    @SerializedName("style-color")
    public String styleColor;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a plain Format, even
        // when every field matches.
        if (obj.getClass() != getClass()) {
            return false;
        }
        Format other = (Format) obj;
        // The primitive fields are checked first, so a difference such as bold versus not bold
        // returns before any string is compared.
        if (other.bold != this.bold
                || other.italic != this.italic
                || other.underline != this.underline
                || other.strike != this.strike
                || other.blockquote != this.blockquote
                || other.header != this.header
                || other.indent != this.indent) {
            return false;
        }
        // TextUtils.equals treats two nulls as equal but null and an empty string as different, so
        // a style sent as "" differs from one left out. textLength is compared as well: the same
        // bold style over a 3-character selection and over a 5-character selection gives false.
        if (!TextUtils.equals(other.list, this.list)
                || !TextUtils.equals(other.align, this.align)
                || !TextUtils.equals(other.background, this.background)
                || !TextUtils.equals(other.color, this.color)
                || !TextUtils.equals(other.size, this.size)
                || !TextUtils.equals(other.font, this.font)
                || !TextUtils.equals(other.script, this.script)
                || other.textLength != this.textLength
                || !TextUtils.equals(other.styleSize, this.styleSize)
                || !TextUtils.equals(other.styleBlockSize, this.styleBlockSize)
                || !TextUtils.equals(other.styleFont, this.styleFont)
                || !TextUtils.equals(other.styleColor, this.styleColor)
                || !TextUtils.equals(other.textIndent, this.textIndent)
                || !TextUtils.equals(other.codeBlock, this.codeBlock)
                || !TextUtils.equals(other.lineHeight, this.lineHeight)) {
            return false;
        }
        return true;
    }

    // 引用
    public boolean blockquote;


    @Override
    public String toString() {
        // Prints every field except lineHeight and blockquote, so two formats that differ only in
        // those print alike.
        return "Format[ bold: " + bold + ", italic: " + italic + ", underline: " + underline +
                ", strike: " + strike + ", list: " + list + ", indent: " + indent +
                ", align: " + align + ", background: " + background + ", color: " + color +
                ", size: " + size + ", header: " + header + ", font: " + font
                + ", codeBlock: " + codeBlock + ", script: " + script + ", textLength: " + textLength
                + ", styleColor: " + styleColor + " ], styleFont: " + styleFont + " ], styleSize: "
                + styleSize + " ], styleTextIndent: " + textIndent + " ], styleBlockSize: " + styleBlockSize + " ]";
    }

}
