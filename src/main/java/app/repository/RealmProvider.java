/*
 * Hands out the ValdeVexManager instance and Realm instances from RealmManager: the local realm
 * for main-thread use, the one from getRealm for background use, or a choice between the two by
 * network state.
 */
package app.repository;

import app.valdevex.ValdeVexManager;

import io.realm.Realm;

import app.network.NetworkUtils2;

public class RealmProvider {

    public ValdeVexManager getValdeVexManager() {
        return ValdeVexManager.getInstance();
    }

    public Realm getMainRealm() {
        return app.realm.RealmManager.getInstance().getLocalRealm();
    }

    /**
     * Connected: the local realm, as getMainRealm returns. Offline: the same realm
     * getBackgroundRealm returns.
     */
    public Realm getRealmByMode() {
        Realm realm = null;
        if (NetworkUtils2.isNetworkConnected()) {
            realm = app.realm.RealmManager.getInstance().getLocalRealm();
        } else {
            realm = app.realm.RealmManager.getInstance().getRealm();
        }
        return realm;
    }

    public Realm getBackgroundRealm() {
        return app.realm.RealmManager.getInstance().getRealm();
    }
}
