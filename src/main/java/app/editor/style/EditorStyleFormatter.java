/*
 * Translates header, indent and line-height choices into script calls on the editor page's handler
 * object and passes each script to the inherited exec. Each setter builds one script from its
 * option and ends with one exec call. A value it does not recognise becomes either an empty script
 * or a call that passes false.
 */
package app.editor.style;

import app.editor.base.EditorFormatHandler;

import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorHeaderStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorIndentStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorLineHeight;

import com.just.agentweb.JsAccessEntrace;

public class EditorStyleFormatter extends EditorFormatHandler {
    public EditorStyleFormatter(JsAccessEntrace editorContext) {
        super(editorContext);
    }

    @Override
    public void setHeaderStyle(EditorHeaderStyle option) {
        String headStr = option.getHeadStyle();
        String script;
        // Levels 1 to 4 are quoted, so header "2" gives handler.format('header', '2') once the
        // placeholders are filled. A null head style throws here.
        if (headStr.equals("1") || headStr.equals("2") || headStr.equals("3") || headStr.equals("4")) {
            script = format("handler.format('%s', '%s')", "header", headStr);
        } else if ("p".equals(headStr)) {
            // This %s is unquoted, so false reaches the script as a boolean literal.
            script = format("handler.format('%s', %s)", "header", false);
        } else {
            script = "";
        }
        exec(script);
    }

    @Override
    public void setIndentStyle(EditorIndentStyle indentStyle) {
        String script = "";
        // A null indentStyle throws NullPointerException at the switch, and constants without a
        // case leave the script empty.
        switch (indentStyle) {
            case EditorIndentStyleAdd:
                script = format("handler.format('%s', '%s')", "indent", "+1");
                break;
            case EditorIndentStyleMinus:
                script = format("handler.format('%s', '%s')", "indent", "-1");
                break;
        }
        exec(script);
    }

    @Override
    public void setLineHeight(EditorLineHeight option) {
        String value = option.lineHeight;
        String script;
        if (value.equals("1") || value.equals("2") || value.equals("3") || value.equals("1.5") || value.equals("1.7") || value.equals("2.5")) {
            script = format("handler.format('%s', '%s')", "line-height", value);
        } else {
            script = format("handler.format('%s', %s)", "line-height", false);
        }
        exec(script);
    }
}
