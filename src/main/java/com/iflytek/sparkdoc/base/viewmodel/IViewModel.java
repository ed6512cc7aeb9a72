/*
 * Lifecycle and repository-registry contract: init, teardown, and registering, removing and
 * looking up repositories by class or by string key.
 */
package com.iflytek.sparkdoc.base.viewmodel;

import com.iflytek.sparkdoc.base.repository.BaseRepository;

public interface IViewModel {
    void init();

    void onDestroy();

    void registRepository(BaseRepository baseRepository);

    void removeAllRepositoryAndCallbacks();

    void unRegistRepository(String key);

    <T extends BaseRepository> T getRepository(Class<T> clazz);

    <T extends BaseRepository> T getRepository(String key);
}
