/* Stand-in for the Geetest captcha SDK (a human check shown in a web view). There is no captcha
 * service here: verifyWithCaptcha reports a pass, on the main thread, with a result naming the
 * captcha id, a fresh lot number and pass token and the time, which the app passes on to its
 * server. Only the members the app calls. */
package com.geetest.captcha;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class GTCaptcha4Client {

    public interface OnSuccessListener {
        void onSuccess(boolean valid, String result);
    }

    public interface OnFailureListener {
        void onFailure(String error);
    }

    private final List<OnSuccessListener> successListeners = new ArrayList<>();
    private String captchaId;

    private GTCaptcha4Client() {
    }

    public static GTCaptcha4Client getClient(Context context) {
        return new GTCaptcha4Client();
    }

    public GTCaptcha4Client init(String captchaId, GTCaptcha4Config config) {
        this.captchaId = captchaId;
        return this;
    }

    public GTCaptcha4Client addOnSuccessListener(OnSuccessListener listener) {
        successListeners.add(listener);
        return this;
    }

    /** Never called: the stand-in always passes. */
    public GTCaptcha4Client addOnFailureListener(OnFailureListener listener) {
        return this;
    }

    public void verifyWithCaptcha() {
        // The fields the app reads from a passed check (LoginRepo.sendCaptchaVerifyCode).
        String result = "{\"captcha_id\":\"" + captchaId
                + "\",\"lot_number\":\"" + UUID.randomUUID().toString().replace("-", "")
                + "\",\"pass_token\":\"" + UUID.randomUUID().toString().replace("-", "")
                + "\",\"gen_time\":\"" + System.currentTimeMillis() / 1000
                + "\",\"captcha_output\":\"pass\"}";
        List<OnSuccessListener> listeners = new ArrayList<>(successListeners);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OnSuccessListener listener : listeners) {
                listener.onSuccess(true, result);
            }
        });
    }
}
