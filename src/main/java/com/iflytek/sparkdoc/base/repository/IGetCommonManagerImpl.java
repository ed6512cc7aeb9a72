package com.iflytek.sparkdoc.base.repository;

import com.blankj.utilcode.util.ThreadUtils;
import com.iflytek.sparkdoc.core.user.UserManager;

import app.realm.RealmManager;
import app.valdevex.ValdeVexManager;

import io.realm.Realm;

public class IGetCommonManagerImpl implements IGetCommonManager {
    @Override
    public ValdeVexManager getValdeVexManager() {
        return ValdeVexManager.getInstance();
    }

    @Override
    public Realm getRealm() {
        // When ThreadUtils.isMainThread() is true, this returns the local realm instead of the default one.
        if (ThreadUtils.isMainThread()) {
            return RealmManager.getInstance().getLocalRealm();
        }
        return RealmManager.getInstance().getRealm();
    }

    /**
     * Always returns the default realm and ignores ThreadUtils.isMainThread(), unlike getRealm.
     */
    @Override
    public Realm getRealmNeedClose() {
        return RealmManager.getInstance().getRealm();
    }

    @Override
    public UserManager getUserManager() {
        return UserManager.get();
    }
}
