/*
 * Turns editor callbacks into JavaScript calls on the page's handler, escaping each text argument
 * so it can sit inside a single-quoted JS string literal.
 */
package app.js.bridge;

import com.just.agentweb.JsAccessEntrace;
import app.editor.EditorJsBridge;

public class EditorBridge extends EditorJsBridge {

    public EditorBridge(JsAccessEntrace editorCtx) {
        super(editorCtx);
    }

    @Override
    public void handleEditorNotice(String noticeText) {
        exec(format("handler.appendText('%s')", escapeJsString(noticeText)));
    }

    @Override
    public void handleEditorProgress(String text, int progress) {
        // progress goes in unquoted as insertText's first argument; only the text is escaped.
        exec(format("handler.editor.insertText(%s,'%s','user')", progress, escapeJsString(text)));
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Reserves 16 extra characters, since escapes make the output longer than the input.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                // U+2028 and U+2029 count as line terminators in JavaScript source, so they are
                // escaped inside the literal.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04X", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }


}
