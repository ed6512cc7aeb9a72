/* Stand-in for the carrier one-tap login SDK (Shanyan). There is no carrier here: every request
 * answers, on the main thread, that no carrier number is available, so the app falls back to its
 * own password/SMS login. Only the members the app calls. */
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class OneKeyLoginManager {

    /** Result code of every request: no carrier number on this device. */
    public static final int CODE_NO_NUMBER = -1;
    public static final String MESSAGE_NO_NUMBER = "{\"message\":\"no carrier number available\"}";

    /** Result of init, getPhoneInfo and loginAuth. */
    public interface ResultListener {
        void onResult(int code, String result);
    }

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    private OneKeyLoginManager() {
    }

    public void setDebug(boolean debug) {
    }

    public void getMaEnable(boolean enable) {
    }

    public void init(Context context, String appId, ResultListener listener) {
        answer(listener);
    }

    public void getPhoneInfo(ResultListener listener) {
        answer(listener);
    }

    public void loginAuth(ResultListener listener) {
        answer(listener);
    }

    private static void answer(ResultListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onResult(CODE_NO_NUMBER, MESSAGE_NO_NUMBER));
        }
    }
}
