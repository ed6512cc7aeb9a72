/*
 * Wraps an AgentWeb JsAccessEntrace so the app can run JavaScript in the editor page. Every exec
 * variant funnels into execWithArgs, which drops the call unless initialized is true and the
 * entrace is present. When arguments are given, each is turned into a string and escaped, then
 * substituted into the command with String.format. The command must therefore hold one format
 * placeholder per argument.
 */
package app.editor;

import android.webkit.ValueCallback;

import app.log.Logger2;

import app.util.StringUtils;

import java.util.Arrays;

import com.just.agentweb.JsAccessEntrace;

public class JsBridge {

    public JsAccessEntrace jsBridge;
    public boolean initialized = false;
    public boolean debug = false;
    /**
     * domReady and debug are only stored; execWithArgs checks initialized alone.
     */
    public boolean domReady = false;

    public JsBridge(JsAccessEntrace jsBridge) {
        this.jsBridge = jsBridge;
    }

    public void exec(String cmd) {
        execWithArgs(cmd, null, null);
    }

    public void exec(String cmd, ValueCallback<String> value) {
        execWithArgs(cmd, null, value);
    }

    public void execFormatted(String cmd, Object... args) {
        execWithArgs(cmd, args, null);
    }

    public void execWithArgs(String cmd, Object[] args, ValueCallback<String> callback) {
        if (!initialized) {
            log("exec: 编辑器未初始化");
            // Nothing is queued, so a script run before setInitialized(true) is lost and only
            // logged.
            return;
        }
        if (jsBridge == null) {
            return;
        }

        if (args == null) {
            log("###  exec: " + cmd);
            if (callback == null)
                jsBridge.callJs(cmd);
            else
                jsBridge.callJs(cmd, callback);
        } else {
            Object[] argsWithEscape = new Object[args.length];
            for (int i = 0; i < argsWithEscape.length; i++)
                argsWithEscape[i] = StringUtils.escape(args[i] + "");
            // Example: cmd "setTitle('%s')" with args {"a"} becomes setTitle('a'). Extra arguments
            // are ignored, but a missing one makes String.format throw.
            String script = format(cmd, argsWithEscape);
            log("###  exec: args " + script);
            if (callback == null)
                jsBridge.callJs(script);
            else
                jsBridge.callJs(script, callback);
        }
    }

    public String format(String format, Object... args) {
        return String.format(format, args);
    }

    public void log(Object... args) {
        Logger2.log("EditorBase", Arrays.toString(args));
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setDomReady(boolean domReady) {
        this.domReady = domReady;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
