/*
 * Root activity that gates screen setup on privacy consent. When bit 2 of featureFlags is set,
 * onCreate either opens the privacy screen or applies the default Realm configuration and then
 * calls the onPermissionGranted hook. It also supplies the per-class log tag with logDebug, and
 * switches for keeping the screen on.
 */
package com.iflytek.sparkdoc.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.log.Logger2;
import app.realm.RealmConfigHelper;
import app.session.UserManager;
import app.util.PrivacyAgreement;

import java.util.Arrays;

public class BasePermissionReqActivity extends AppCompatActivity {

    /**
     * Bit 1 enables the base layout in BaseImplActivity and bit 2 enables the permission check;
     * both are on by default and must be cleared before onCreate.
     */
    public int featureFlags = 0x3;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if ((featureFlags & 2) > 0) {
            checkAndHandlePermission(bundle);
        }
    }

    public void initAfterPermission() {
        RealmConfigHelper.applyDefaultConfiguration();
    }

    public boolean isPrivacyAgreed() {
        return PrivacyAgreement.isPrivacyAgreed();
    }


    public final void checkAndHandlePermission(Bundle bundle) {
        // The privacy screen opens only for a non-guest user with neither isPrivacyAgreed nor
        // isUserAccepted true; every other case, including guests, goes straight to onGranted.
        if (needsPermission() && !isPrivacyAgreed() && !isUserAccepted()) {
            requestPermission();
        } else {
            onGranted(bundle);
        }

    }

    public boolean isUserAccepted() {
        return PrivacyAgreement.isPrivacyRefused();
    }

    public void disablePermissionCheck() {
        featureFlags = featureFlags & ~2;
    }

    public void clearKeepScreenOn() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public boolean needsPermission() {
        return !UserManager.getInstance().isGuest();
    }

    public final void requestPermission() {
        UserManager.startPrivacyActivity(this, false);
    }

    public final void onGranted(Bundle bundle) {
        // Realm configuration is applied before the subclass hook, so onPermissionGranted can use
        // the default Realm.
        logDebug("afterGranted");
        initAfterPermission();
        onPermissionGranted(bundle);
    }

    public void onPermissionGranted(Bundle bundle) {

    }

    public void keepScreenOn() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public String getLogTag() {
        // The simple class name in brackets, e.g. 【MainActivity】, so each subclass logs under its
        // own tag.
        return "【" + getClass().getSimpleName() + "】";
    }

    public void logDebug(Object... args) {
        Logger2.debug(getLogTag(), Arrays.toString(args));
    }
}
