/*
 * Sends rich-text formatting commands to the web editor as JavaScript strings and reports the
 * editor's resulting format back to the app. The three-argument exec is overridden so that each
 * script it runs is followed by notifyFormat. notifyFormat asks the page for its current format,
 * parses the reply into a Format and publishes it as sticky data under "event_format". Most
 * setters build a handler.format(name, value) call with getJS and pass it to exec. notifyFormat
 * depends on the inherited domReady flag, so no format is read back before the page reports it is
 * ready.
 */
package com.iflytek.sdk.IFlyDocSDK.js.jsClass.format.base;

import android.webkit.ValueCallback;

import com.iflytek.sdk.IFlyDocSDK.js.jsClass.base.IFlyDocsBase;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorAlignStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorColorStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorFontSizeStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorFontStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorHeaderStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorIndentStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorLineHeight;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorListStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorScriptStyle;
import com.iflytek.sdk.IFlyDocSDK.model.Format;
import app.util.JsonUtils;
import app.event.LiveDataStore;

import com.just.agentweb.JsAccessEntrace;

public class IFlyDocsBaseFormat extends IFlyDocsBase {

    public static final String FORMAT_BAR_TAG_FORECOLOR = "format_bar_tag_forecolor";
    public static final String FORMAT_BAR_TAG_INDENT = "format_bar_tag_Indent";
    public static final String FORMAT_BAR_TAG_JUSTIFY_CENTER = "format_bar_tag_justify_center";
    public static final String FORMAT_BAR_TAG_JUSTIFY_LEFT = "format_bar_tag_justify_left";
    public static final String FORMAT_BAR_TAG_JUSTIFY_RIGHT = "format_bar_tag_justify_right";
    public static final String FORMAT_BAR_TAG_UNDEILINE = "format_bar_tag_undeiline";
    public static final String KEY_NOTE_FORMAT = "note_format";
    public static final String LOG_FORMAT_PREF = "format_";
    private static final String TAG = "IFlyDocsBaseFormat";

    public IFlyDocsBaseFormat(JsAccessEntrace jsAccessEntrace) {
        super(jsAccessEntrace);
    }

    /**
     * Runs the script through the base implementation first and only then requests the format, so
     * listeners receive the state after the command rather than before it.
     */
    @Override
    public void exec(String js, Object[] params, ValueCallback<String> callback) {
        super.exec(js, params, callback);
        notifyFormat();
    }

    /**
     * Reads the format at the selection through handler.editor.getFormat() and maps the JSON reply
     * to Format with JsonUtils. The result is posted as sticky data, so a subscriber that attaches
     * later still gets the latest value. While domReady is false the method returns without
     * calling the page.
     */
    public void notifyFormat() {
        if (!domReady) {
            return;
        }
        String js = "handler.editor.getFormat()";
        mJsAccessEntrace.callJs(js, result -> {
            Format format = JsonUtils.parseObject(result, Format.class);
            LiveDataStore.get().with("event_format").postStickyData(format);
        });
    }

    /**
     * Shared by the bold, italic, strike and underline toggles. The boolean is inserted unquoted,
     * so setBold(true) produces handler.format('bold', true) and the page receives a real boolean.
     * A null tag sends nothing.
     */
    private void setFormat(String tag, boolean style) {
        if (tag == null) {
            return;
        }
        String js = getJS("handler.format('%s', %s)", tag, style);
        exec(js);
    }

    //加粗
    public void setBold(boolean style) {
        setFormat("bold", style);
    }

    //设置字体
    public void setFontStyle(EditorFontStyle style) {
        // The typeface name is quoted, so the page receives a string, for example
        // handler.format('font', '<name>').
        String js = getJS("handler.format('%s', '%s')", "font", style.getFontStyle());
        exec(js);
    }

    //设置字体大小
    public void setFontSizeStyle(EditorFontSizeStyle style) {
        // The size value comes from the enum and is inserted as a quoted string, the same way as
        // the font.
        String js = getJS("handler.format('%s', '%s')", "size", style.getFontSize());
        exec(js);
    }

    //斜体
    public void setItalic(boolean style) {
        setFormat("italic", style);
    }

    //划线
    public void setStrike(boolean style) {
        setFormat("strike", style);
    }

    //下划线
    public void setUnderline(boolean style) {
        setFormat("underline", style);
    }

    //背景
    public void setBackground(EditorColorStyle style, boolean isClear) {
        String js = "";
        // When isClear is true the unquoted boolean false is sent, which removes the background;
        // otherwise the style's color name is sent.
        if (isClear) {
            js = getJS("handler.format('%s', %s)", "background", false);
        } else {
            js = getJS("handler.format('%s', '%s')", "background", style.getColorStyle());
        }
        exec(js);
    }

    public void setListStyle(EditorListStyle style, boolean active) {
    }

    public void setScriptStyle(EditorScriptStyle style, boolean active) {
    }

    public void setIndentStyle(EditorIndentStyle style) {
    }

    /**
     * Left alignment sends an empty string rather than 'left'. Right and center send their own
     * names. Any other enum value falls through to the default case and sends 'justify'.
     */
    public void setAlignStyle(EditorAlignStyle style) {
        String js = "";
        switch (style) {
            case EditorAlignLeft: {
                js = getJS("handler.format('%s', '%s')", "align", "");
                break;
            }
            case EditorAlignRight: {
                js = getJS("handler.format('%s', '%s')", "align", "right");
                break;
            }
            case EditorAlignCenter: {
                js = getJS("handler.format('%s', '%s')", "align", "center");
                break;
            }
            default: {
                js = getJS("handler.format('%s', '%s')", "align", "justify");
                break;
            }
        }
        exec(js);
    }

    public void setHeaderStyle(EditorHeaderStyle style) {
    }

    public void setLineHeightStyle(EditorLineHeight style) {
    }

}
