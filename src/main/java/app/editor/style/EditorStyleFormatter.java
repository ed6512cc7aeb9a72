package app.editor.style;

import app.editor.base.EditorFormatHandler;

import format.HeaderOption;
import format.IndentStyle;
import format.LineHeightOption;

import com.just.agentweb.JsAccessEntrace;

/**
 * Turns format options into editor script calls; every setter passes its script to runScript, even
 * when the script is empty.
 */
public class EditorStyleFormatter extends EditorFormatHandler {
    public EditorStyleFormatter(JsAccessEntrace editorContext) {
        super(editorContext);
    }

    @Override
    public void setColor(HeaderOption option) {
        String headStr = option.getValue();
        String script;
        // Only header values "1" to "4" send a level and "p" clears the header; any other value
        // runs an empty script.
        if (headStr.equals("1") || headStr.equals("2") || headStr.equals("3") || headStr.equals("4")) {
            script = formatScript("handler.format('%s', '%s')", "header", headStr);
        } else if ("p".equals(headStr)) {
            script = formatScript("handler.format('%s', %s)", "header", false);
        } else {
            script = "";
        }
        runScript(script);
    }

    @Override
    public void setHighlight(IndentStyle indentStyle) {
        // Styles other than add and minus leave the script empty.
        String script = "";
        switch (indentStyle) {
            case EditorIndentStyleAdd:
                script = formatScript("handler.format('%s', '%s')", "indent", "+1");
                break;
            case EditorIndentStyleMinus:
                script = formatScript("handler.format('%s', '%s')", "indent", "-1");
                break;
        }
        runScript(script);
    }

    @Override
    public void setHeading(LineHeightOption option) {
        String value = option.value;
        String script;
        // Only these six line heights are sent, and any other value sends false to reset line
        // height.
        if (value.equals("1") || value.equals("2") || value.equals("3") || value.equals("1.5") || value.equals("1.7") || value.equals("2.5")) {
            script = formatScript("handler.format('%s', '%s')", "line-height", value);
        } else {
            script = formatScript("handler.format('%s', %s)", "line-height", false);
        }
        runScript(script);
    }
}
