/*
 * Contract that both BaseRepository and BaseViewModel fulfil by delegating to
 * IGetCommonManagerImpl for shared managers and realms.
 */
package com.iflytek.sparkdoc.base.repository;

import com.iflytek.sparkdoc.core.user.UserManager;

import app.valdevex.ValdeVexManager;

import io.realm.Realm;

public interface IGetCommonManager {
    ValdeVexManager getValdeVexManager();

    Realm getRealm();

    Realm getRealmNeedClose();

    UserManager getUserManager();
}
