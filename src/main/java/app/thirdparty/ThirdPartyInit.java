package app.thirdparty;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

/**
 * Libraries that start with the application, before anything else runs and whatever the privacy
 * consent: AndroidUtilCode, through which app.util.AppContext hands out the application.
 */
public final class ThirdPartyInit {

    private ThirdPartyInit() {
    }

    public static void init(Application app) {
        // Must run before AppContext.getApplication, which reads the application from Utils.
        Utils.init(app);
    }
}
