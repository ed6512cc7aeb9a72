package app.network;

import android.os.Looper;

import com.blankj.utilcode.util.NetworkUtils;

/**
 * Thread and network checks used to pick a Realm (see app.realm.RealmManager, RealmProvider).
 */
public final class NetworkUtils2 {

    private NetworkUtils2() {
    }

    public static boolean isMainThread() {
        // A thread without a looper gets null here and counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isNetworkConnected() {
        return NetworkUtils.isConnected();
    }
}
