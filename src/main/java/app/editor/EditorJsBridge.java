/*
 * Drives a web-based editor from Java by formatting JavaScript calls on a page-side handler object
 * and passing each finished script string to the inherited exec. String arguments pass through
 * escapeJsString before being placed inside single-quoted JS literals. Booleans and ints are
 * inserted as bare tokens, so they arrive as JS booleans and numbers.
 */
package app.editor;

import com.just.agentweb.JsAccessEntrace;

public class EditorJsBridge extends JsBridge {
    public EditorJsBridge(JsAccessEntrace editorContext) {
        super(editorContext);
    }

    public void handleEditorNotice(String jsonString) {
        throw null;
    }

    public void handleEditorProgress(String transKey, int pro) {
        throw null;
    }

    /**
     * 替换
     */
    public void replaceText(boolean replaceAll, String target) {
        // replaceAll is formatted unquoted, so the script receives a JS true or false rather than
        // a string.
        exec(format("handler.replace(%s,'%s')", replaceAll, escapeJsString(target)));
    }

    public void dispatch(String key, String data, int start, int end, int mode) {
        exec(format("handler.dispatch('%s','%s',%s,%s,%s)", escapeJsString(key), escapeJsString(data), start, end, mode));
    }

    public void search(String key) {
        exec(format("handler.search('%s')", escapeJsString(key)));
    }

    /**
     * Makes text safe to embed between single quotes in generated JS. Backslash is doubled, quotes
     * and CR/LF are escaped, and U+2028/U+2029 are escaped because JS treats them as line breaks.
     * < and > become \x3C and \x3E so markup tags cannot form. Example: a'b<c becomes a\'b\x3Cc.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\x3C"); break;
                case '>': sb.append("\\x3E"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default:
                    // Any other control character below 0x20 becomes a two-digit hex escape; a tab
                    // (0x09), for instance, becomes \x09.
                    if (c < 0x20) {
                        sb.append(String.format("\\x%02X", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * 清除搜索
     */
    public void searchClear() {
        exec("handler.searchClear()");
    }

    /**
     * 搜索下一个
     */
    public void searchNext() {
        exec("handler.searchNext()");
    }

    /**
     * 搜索上一个
     */
    public void searchPrev() {
        exec("handler.searchPrev()");
    }

    /**
     * 更新图片占位符状态
     *
     * @param objectId 图片ID
     * @param status 状态
     */
    public void updateStatus(String objectId, String status, int percent, int width, int height) {
        // width and height fill both the ori* and data* fields, so the placeholder receives the
        // same size for both pairs.
        exec(format("handler.editor.updateStatus({'objectId':'%s','status':'%s','progress':%s,'oriWidth':%s,'oriHeight':%s,'dataWidth':%s,'dataHeight':%s})", escapeJsString(objectId), escapeJsString(status), percent, width, height,width,height));
    }

    /**
     * 更新图片占位符的图片
     *
     * @param objectId 图片ID
     * @param url 图片地址
     */
    public void setImageSource(String objectId, String url, boolean isLongPressFlag) {
        exec(format("handler.imageObjectId2src('%s','%s', %s)", escapeJsString(objectId), escapeJsString(url), isLongPressFlag));
    }

}
