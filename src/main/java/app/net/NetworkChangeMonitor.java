/*
 * Watches internet-capable networks through ConnectivityManager and tells a listener when
 * connectivity changes. register must be called before any callbacks arrive, and unregister stops
 * them. unregister also resets connected to false, so the first change after re-registering is
 * reported. On a capability change the code rechecks with CommonUtils.checkNetwork and reports
 * only a flip of connected. The listener is always invoked through CommonUtils.runAsync.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import app.util.CommonUtils;

import java.util.Arrays;

import app.log.Logger2;

/**
 * Reports connectivity changes to a listener, only when the connected state actually flips, except
 * onLost which always reports false when no other internet network remains.
 */
public class NetworkChangeMonitor {

    /**
     * 网络连接监听
     */
    public interface ConnectionListener {
        void onChanged(boolean connected);
    }

    public final ConnectivityManager connectivityManager;
    public final ConnectivityManager.NetworkCallback networkCallback;

    /**
     * The last state reported to the listener. It starts false, so the first capability change
     * whose check returns true reports true.
     */
    public boolean connected = false;

    public NetworkChangeMonitor(Context context, ConnectionListener listener) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        networkCallback = new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                log("onAvailable", "network:" + network);
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
                log("onCapabilitiesChanged", "网络变化");

                boolean change = CommonUtils.checkNetwork(false);
                if (connected != change) {
                    connected = change;
                    if (null != listener) {
                        CommonUtils.runAsync(() -> listener.onChanged(change));
                    }
                }
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                // A lost network reports false whenever no other internet network remains, even if
                // the state was already false.
                final boolean remaining = hasOtherInternetNetwork(network);
                log("onLost", "network:" + network);
                // Three outcomes: if another network remains and the state was true, nothing
                // happens; if another remains and the state was false, true is reported; if none
                // remains, false is reported.
                if (remaining && connected) {
                    return;
                }
                connected = remaining;
                if (null != listener) {
                    CommonUtils.runAsync(() -> listener.onChanged(remaining));
                }
            }
        };
    }

    /**
     * Returns true if any network other than the lost one has the internet capability. Networks
     * with null capabilities are skipped.
     */
    private boolean hasOtherInternetNetwork(Network lost) {
        for (Network other : connectivityManager.getAllNetworks()) {
            NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(other);
            if (!other.equals(lost) && caps != null
                    && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                return true;
            }
        }
        return false;
    }

    public void log(Object... logs) {
        Logger2.log("NetworkChangeCallback", Arrays.toString(logs));
    }

    /**
     * The request asks only for networks with the internet capability, so callbacks arrive only
     * for those.
     */
    public void register() {
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
    }

    public void unregister() {
        connected = false;
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }

}
