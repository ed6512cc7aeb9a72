/*
 * Drives the spreadsheet editor in the page by handing editor.* format patterns and arguments to
 * the inherited exec. Text that lands inside single-quoted JavaScript literals goes through
 * escapeJs first, so quotes, backslashes and line breaks cannot end the literal early. Booleans
 * and ints are inserted unquoted. The full initEditSheet overload packs the session settings into
 * a JSONObject and inserts it as an object literal.
 */
package com.iflytek.sdk.IFlyDocSDK.js.jsClass.sheet.action;

import android.webkit.ValueCallback;

import com.iflytek.sdk.IFlyDocSDK.js.jsClass.base.IFlyDocsBase;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;

import com.just.agentweb.JsAccessEntrace;

import org.json.JSONObject;

public class IFlySheetAction extends IFlyDocsBase {

    public IFlySheetAction(JsAccessEntrace jsAccessEntrace) {
        super(jsAccessEntrace);
    }

    /**
     * Both values are escaped and quoted, so the json argument reaches the page as a string to
     * parse rather than as an object literal.
     */
    public void initEditSheet(String sheetId, String json) {
        exec("editor.initSheetEditor('%s','%s')", escapeJs(sheetId), escapeJs(json));
    }

    public void initEditSheet(String json) {
        exec("editor.initSheets('%s')", escapeJs(json));

    }

    /**
     * Returns without calling the page when fileId is empty. Empty or null optional values are
     * replaced by the text "null", which is a string and not JSON null. The two flags become "1"
     * or "0", and webSocketOnline is sent under the key "isNew". noteRole is checked only for
     * null, not for emptiness. Any exception is caught and printed, so the caller gets no signal
     * of failure.
     */
    public void initEditSheet(String fileId, String token, String noteName, String noteRole, String offLineJson,
                              String sheetJson, boolean online, boolean webSocketOnline, String platform, String encrypt, String servePublicKey) {
        try {
            if(StringUtils.isEmpty(fileId)){
                return;
            }
            JSONObject noteJson = new JSONObject();
            noteJson.put("fid", fileId);
            noteJson.put("token", token);
            noteJson.put("noteName", noteName);
            noteJson.put("role", noteRole == null ? "null" : noteRole);
            noteJson.put("sheetJson", StringUtils.isEmpty(sheetJson) ? "null" : sheetJson);
            noteJson.put("offLineJson", StringUtils.isEmpty(offLineJson) ? "null" : offLineJson);
            noteJson.put("online", online ? "1" : "0");
            noteJson.put("env", platform);
            noteJson.put("isNew", webSocketOnline ? "1" : "0");
            noteJson.put("encrypt", StringUtils.isEmpty(encrypt) ? "null" : encrypt);
            noteJson.put("servePublicKey", StringUtils.isEmpty(servePublicKey) ? "null" : servePublicKey);

            // No escapeJs here, because JSONObject.toString already quotes and escapes its values,
            // so the text stands as a JavaScript object literal.
            exec("editor.initEditor(%s)", noteJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dissmissSheetContextMenu() {
        exec("editor.dissmissContextMenu()");
    }

    public void sheetBlur() {
    }

    public void sheetAdd(String sheetName) {
        // This overload sends the fixed text "right" in the second position, where the other
        // overload sends a sheet id.
        exec("editor.addSheet('%s','%s')", escapeJs(sheetName), "right");
    }

    public void sheetAdd(String sheetName, String sheetId) {
        exec("editor.addSheet('%s','%s')", escapeJs(sheetName), escapeJs(sheetId));
    }

    public void sheetChange(String sheetId) {
        exec("editor.changeSheet('%s')", escapeJs(sheetId));
    }

    public void sheetToggle(boolean show, String sheetId) {
        // show is inserted unquoted, so the page receives true or false as a boolean.
        exec("editor.toggleSheet(%s,'%s')", show, escapeJs(sheetId));
    }


    public void sheetGetNameForAddSheet(ValueCallback<String> cb) {
        String js = "editor.getNameForAddSheet()";
        exec(js, cb);
    }

    public void sheetInsertImage(String src, String firstId, int width, int height) {
        // width and height are inserted unquoted, so the page receives them as numbers.
        exec("editor.insertImage('%s','%s',%s,%s)", escapeJs(src), escapeJs(firstId), width, height);
    }

    public void sheetUpdateKeyboardHeight(int height) {
        exec("editor.updateKeyboardHeight(%s)", height);
    }

    public void sheetNavigationDown() {
        exec("editor.navigationDown()");
    }

    public void sheetObjectId2Src(String objectId, String imgUrl) {
        exec("editor.objectId2src('%s','%s')", escapeJs(objectId), escapeJs(imgUrl));
    }

    public void sheetSearch(String keyword) {
        exec("editor.search('%s')", escapeJs(keyword));
    }

    public void sheetSearchClear() {
        exec("editor.searchClear()");
    }

    public void sheetSearchPrev() {
        exec("editor.searchPrev()");
    }

    public void sheetSearchNext() {
        exec("editor.searchNext()");
    }


    public void sheetReplace(String withText, boolean all) {
        // all is inserted unquoted as a boolean; the replacement text is escaped and quoted.
        exec("editor.replace('%s',%s)", escapeJs(withText), all);
    }

    public void sheetRefreshToken(String newToken) {
        exec("editor.refreshToken('%s')", escapeJs(newToken));
    }

    public void sheetUpdateImageLoading(int locate) {
        exec("editor.updateImageLoading(%s)", locate);
    }

    public void sheetAddImageLoading() {
        exec("editor.addImageLoading()");
    }

    public void sheetDeleteImageLoading() {
        exec("editor.deleteImageLoading()");
    }

    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

}
