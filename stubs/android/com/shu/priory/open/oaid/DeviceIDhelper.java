/* Stand-in for the ad SDK's OAID helper (the device's advertising id). This host has no OAID
 * provider, so every request answers onError at once. Only the members the app calls. */
package com.shu.priory.open.oaid;

import android.content.Context;

public final class DeviceIDhelper {

    private DeviceIDhelper() {
    }

    public static void getOaid(Context context, DeviceIdListener listener) {
        listener.onError("no OAID provider on this device");
    }
}
