/*
 * Static gate around an identifier provider. init asks the provider singleton whether the device
 * is supported and records that answer and an initialized flag in shared SdkState fields. The
 * other two methods throw until init has run. Both the support check and the OUID lookup pass the
 * application context to the provider.
 */
package app.device;

import android.content.Context;

import app.deviceid.IdProvider;
import app.deviceid.SdkState;

public class SdkFacade {

    /**
     * 返回初始化时记录的支持状态，未初始化时抛出异常
     *
     * @return 初始化时记录的支持状态
     */
    public static boolean isInitialized() {
        if (!SdkState.initialized) {
            throw new RuntimeException("SDK Need Init First!");
        }
        // Returns the recorded support flag, not the initialized flag, so it can be false even
        // after init.
        return SdkState.supported;
    }

    /**
     * 获取OUID，未初始化时抛出异常
     *
     * @param context Context
     * @return OUID
     */
    public static String getOuid(Context context) {
        if (!SdkState.initialized) {
            throw new RuntimeException("SDK Need Init First!");
        }
        return IdProvider.Holder.INSTANCE.getId(context.getApplicationContext(), "OUID");
    }

    /**
     * 初始化SDK
     *
     * @param context Context
     */
    public static void init(Context context) {
        SdkState.supported = IdProvider.Holder.INSTANCE.isSupported(context.getApplicationContext());
        // Set after the support check, so a throwing check leaves the SDK uninitialized.
        SdkState.initialized = true;
    }
}
