package com.iflytek.sparkdoc;

import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;

import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.views.AvatarGroupView;

import java.lang.reflect.Field;
import java.util.Map;

import app.repo.SparkRepo;
import app.session.FileManager;
import app.util.ClickUtils;
import app.util.PrefsStore;

/**
 * Starts the server from stubs/server once per test JVM on a free localhost port and points the
 * app at it through UrlBSHost, the app's own setting. Call it before any app class reads the host.
 * Each test has a fresh application, so it also drops what statics kept from the last test's one.
 */
public final class StubServerRule {

    private static String host;
    private static String wss;

    public static synchronized void startAndPointAppAtIt() throws Exception {
        // A null host means the server has not started in this JVM.
        if (host == null) {
            Class<?> server;
            try {
                // Without the server class this returns before pointing the app anywhere or
                // clearing statics. The host stays null, so a later call tries again.
                server = Class.forName("stubserver.StubServer");
            } catch (ClassNotFoundException notYetBuilt) {
                return;
            }
            // Port 0 lets the server take a free port; the ports it chose are read back below.
            Object running = server.getMethod("start", int.class).invoke(null, 0);
            int port = (Integer) server.getMethod("getPort").invoke(running);
            int wsPort = (Integer) server.getMethod("getWsPort").invoke(running);
            host = "http://127.0.0.1:" + port;
            wss = "ws://127.0.0.1:" + wsPort + "/api";
        }
        // Set on every call, as the host settings and the statics below outlive each test's
        // application.
        UrlBSHost.URL_HOST = host;
        UrlBSHost.URL_WSS = wss;
        PrefsStore.cache.clear();
        // Reset so no click time from the last test counts against this test's taps.
        ClickUtils.lastClickTime = 0;
        SparkRepo.requesting = false;
        FileManager.baseDir = null;
        AvatarGroupView.mEditorLiveData = new MutableLiveData<>();
        // FileProvider keeps its path roots per authority in a static map. Clearing it drops roots
        // built from the last test's application.
        Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        ((Map<?, ?>) fileProviderRoots.get(null)).clear();
    }

    private StubServerRule() {
    }
}
