package com.iflytek.sparkdoc.base.repository;

import com.blankj.utilcode.util.ThreadUtils;
import com.iflytek.sparkdoc.core.database.dao.ValdeVexManager;
import com.iflytek.sparkdoc.core.database.realm.RealmManager;
import com.iflytek.sparkdoc.core.user.UserManager;

import io.realm.Realm;

public class IGetCommonManagerImpl implements IGetCommonManager {
    @Override
    public ValdeVexManager getValdeVexManager() {
        return ValdeVexManager.get();
    }

    @Override
    public Realm getRealm() {
        // When ThreadUtils.isMainThread() is true, this returns the local realm instead of the default one.
        if (ThreadUtils.isMainThread()) {
            return RealmManager.get().getLocalRealm();
        }
        return RealmManager.get().getRealm();
    }

    /**
     * Always returns the default realm and ignores ThreadUtils.isMainThread(), unlike getRealm.
     */
    @Override
    public Realm getRealmNeedClose() {
        return RealmManager.get().getRealm();
    }

    @Override
    public UserManager getUserManager() {
        return UserManager.get();
    }
}
