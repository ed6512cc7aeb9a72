/* Stand-in for the ad SDK's OAID result listener (see DeviceIDhelper). */
package com.shu.priory.open.oaid;

public interface DeviceIdListener {

    void OnIdsAvalid(String oaid);

    void onError(String error);
}
