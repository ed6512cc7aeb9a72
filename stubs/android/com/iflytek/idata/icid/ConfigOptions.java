/* Stand-in for the device-id SDK's settings (ConfigOptions): the app id sent with an id request.
 * Only the members the SDK's in-tree code (IFlyIdAPI) calls. */
package com.iflytek.idata.icid;

public class ConfigOptions {

    private String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
