/*
 * Relays named calls from page JavaScript to a callback, posting each name and payload to the main
 * thread first.
 */
package app.bridge;

import android.webkit.JavascriptInterface;

import app.callback.StringPairCallback;
import app.mainthread.MainThreadHandler;
import app.util.StringUtils;

public final class JsBridge {

    public final MainThreadHandler executor= new MainThreadHandler();

    public StringPairCallback listener;
    public JsBridge(StringPairCallback listener){
        this.listener=listener;
    }

    private void dispatch(String name,String data){
        if(listener!=null){
            listener.accept(name,data);
        }
    }

    @JavascriptInterface
    public void JSCall(String name,String data){
        if(StringUtils.isEmpty(name)){
            return;
        }
        // WebView calls interface methods off the main thread. dispatch checks the listener only
        // when the posted task runs, so calls queued before release are dropped.
        executor.runOnMainThread(()->{
            dispatch(name, data);
        });
    }

    public void release(){
        listener=null;
    }
}
