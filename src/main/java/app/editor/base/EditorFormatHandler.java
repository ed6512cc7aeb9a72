/*
 * Drives a web editor's text formatting from native code and reports the editor's current format
 * back. Each setter builds a handler.format(...) script and hands it to the inherited exec. Any
 * call routed through execWithArgs is followed by requestFormat, which asks the page for
 * handler.editor.getFormat(). The reply goes through reportFormat, which parses the JSON into a
 * Format and posts it under the event_format key, so observers see the state after the change.
 */
package app.editor.base;

import android.webkit.ValueCallback;

import app.event.LiveDataStore;

import app.editor.JsBridge;

import com.iflytek.sdk.IFlyDocSDK.model.Format;

import com.just.agentweb.JsAccessEntrace;

import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorAlignStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorFontSizeStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorHeaderStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorIndentStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorLineHeight;

import app.util.JsonUtils;

public class EditorFormatHandler extends JsBridge {
    public EditorFormatHandler(JsAccessEntrace context) {
        super(context);
    }

    public static void reportFormat(String value) {
        Format format = JsonUtils.parseObject(value, Format.class);
        LiveDataStore.getInstance().with("event_format").postValue(format);
    }

    @Override
    public void execWithArgs(String func, Object[] args, ValueCallback<String> callback) {
        super.execWithArgs(func, args, callback);
        // Runs after the super call so that the format query follows the command that changed the
        // format.
        requestFormat();
    }

    public void requestFormat() {
        // Before the bridge is initialized, no query is sent and nothing is reported.
        if (!this.initialized) {
            return;
        }
        jsBridge.callJs("handler.editor.getFormat()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                EditorFormatHandler.reportFormat(value);
            }
        });
    }

    public void setBold(boolean bold) {
        applyFormat("bold", bold);
    }

    public void setList(boolean flag) {
        String format;
        // Turning a list on passes the quoted value 'unchecked'; turning it off passes an unquoted
        // false, giving handler.format('list', false).
        if (flag) {
            format = format("handler.format('%s', '%s')", "list", "unchecked");
        } else {
            format = format("handler.format('%s', %s)", "list", Boolean.FALSE);
        }
        exec(format);
    }

    public void setFontSize(EditorFontSizeStyle fontSize) {
        exec(format("handler.format('%s', '%s')", "size", fontSize.getFontSize()));
    }

    public void setLineHeight(EditorLineHeight option) {
        throw null;
    }

    public void setAlignment(EditorAlignStyle alignment) {
        String format;
        switch (alignment) {
            case EditorAlignLeft:
                // Left alignment is sent as an empty align value, and any style other than left,
                // right or center falls through to justify.
                format = format("handler.format('%s', '%s')", "align", "");
                break;
            case EditorAlignRight:
                format = format("handler.format('%s', '%s')", "align", "right");
                break;
            case EditorAlignCenter:
                format = format("handler.format('%s', '%s')", "align", "center");
                break;
            default:
                format = format("handler.format('%s', '%s')", "align", "justify");
                break;
        }
        exec(format);
    }

    public final void applyFormat(String type, boolean apply) {
        if (type == null) {
            return;
        }
        // The boolean is written unquoted, so setBold(true) yields handler.format('bold', true); a
        // null type sends nothing.
        exec(format("handler.format('%s', %s)", type, apply));
    }

    public void setIndentStyle(EditorIndentStyle style) {
        throw null;
    }

    public void setHeaderStyle(EditorHeaderStyle option) {
        throw null;
    }

    public void setItalic(boolean italic) {
        applyFormat("italic", italic);
    }

    public void setStrikethrough(boolean strikethrough) {
        applyFormat("strike", strikethrough);
    }

    public void setUnderline(boolean underline) {
        applyFormat("underline", underline);
    }
}
