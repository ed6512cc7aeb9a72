/* Stand-in for the Umeng analytics SDK's MobclickAgent: records nothing and sends nothing. Only the
 * members the app calls. */
package com.umeng.analytics;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onProfileSignIn(String userId) {
    }

    public static void onProfileSignOff() {
    }
}
