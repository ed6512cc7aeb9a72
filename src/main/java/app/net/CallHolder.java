/*
 * Keeps an OkHttp Call for later cancellation; cancel does nothing before setCall.
 */
package app.net;

import okhttp3.Call;

public class CallHolder {
    public Call call;

    public void setCall(Call call) {
        this.call = call;
    }

    public void cancel() {
        if (null != call) {
            call.cancel();
        }
    }
}
