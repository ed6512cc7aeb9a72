/*
 * Builds JavaScript call strings from collaboration settings and document state and runs each one
 * through the inherited exec. startCollaboration first fills defaults into the config it is given,
 * then formats a single handler.collaboration call, while the other methods each send one short
 * call. Quoted string arguments go through escapeJsString, so quotes, backslashes and control
 * characters stay inside their literal.
 */
package app.collaboration;

import app.editor.JsBridge;
import com.just.agentweb.JsAccessEntrace;
import app.util.StringUtils;

import com.iflytek.sdk.IFlyDocSDK.model.IFlyDocsCollaborationConfig;

public class CollaborationScriptBridge extends JsBridge {
    public CollaborationScriptBridge(JsAccessEntrace param) {
        super(param);
    }

    public void startCollaboration(IFlyDocsCollaborationConfig config) {
        // An empty token only marks the config offline; the token is still passed into the script
        // below. Every default here is written back into the caller's config object.
        if (StringUtils.isEmpty(config.accessToken)) {
            config.onlineStatus = false;
        }
        if (StringUtils.isEmpty(config.title)) {
            config.title = "";
        }
        if (StringUtils.isEmpty(config.role)) {
            config.role = "owner";
        }
        if (StringUtils.isEmpty(config.sid)) {
            config.sid = "";
        }
        if (StringUtils.isEmpty(config.snapshot)) {
            // snapshot, inflightOp and pendingOps are quoted below, so this default reaches the
            // script as the string 'null', not the null literal.
            config.snapshot = "null";
        }
        if (StringUtils.isEmpty(config.ops)) {
            config.ops = "null";
        }
        if (StringUtils.isEmpty(config.inflightOp)) {
            config.inflightOp = "null";
        }
        if (StringUtils.isEmpty(config.pendingOps)) {
            config.pendingOps = "null";
        }
        if (StringUtils.isEmpty(config.version)) {
            // version is inserted without quotes, so this default becomes the JavaScript null
            // literal, and any other value must already read as a script expression such as a
            // number.
            config.version = "null";
        }
        // The first seven arguments are escaped and wrapped in single quotes, while version and
        // isLocalDoc are spliced in raw, with the boolean printing as true or false.
        String script = format("handler.collaboration('%s','%s','%s','%s','%s','%s','%s',%s,%s);",
                escapeJsString(config.fid),
                escapeJsString(config.accessToken),
                escapeJsString(config.snapshot),
                escapeJsString(config.inflightOp),
                escapeJsString(config.pendingOps),
                escapeJsString(config.wsUrl),
                escapeJsString(config.sid),
                config.version,
                config.isLocalDoc);
        exec(script);
    }

    public void refreshToken(String token) {
        exec(format("handler.refreshToken('%s')", escapeJsString(token)));
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // The 16 extra slots leave room for a few escapes before the builder has to grow.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void updateDocFidAndToken(String docFid, String token,
                                     String snapshot, String inflightOp) {
        // Only docFid and token pass through escapeJsString. snapshot goes in unquoted, as script
        // text.
        exec(String.format("collaboration.updateDocFidAndToken('%s','%s',%s,'%s')",
                escapeJsString(docFid), escapeJsString(token), snapshot, inflightOp));
    }


    public void setOfflineOps(String offlineOps) {
        // offlineOps is spliced in unquoted, so the page reads it as a script expression rather
        // than a string.
        exec(format("collaboration.setOfflineOps(%s)", offlineOps));
    }

    public void setHiddenCollaborateCursor(boolean isHide) {
        exec(format("handler.setHinddenCollaborateCursor(%s)", isHide));
    }

    public void setOnlineStatus(boolean onlineStatus) {
        exec(format("collaboration.setOnlineStatus(%s)", onlineStatus));
    }
}
