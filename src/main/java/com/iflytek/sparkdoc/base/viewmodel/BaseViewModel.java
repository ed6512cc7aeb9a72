/*
 * Base view model holding two things: a registry of repositories keyed by the canonical name of
 * their class, and one LiveData of BaseActionEvent that the UI observes for loading, toast,
 * tip-dialog and finish requests. The constructor builds the map and the LiveData, then calls the
 * subclass hook initRepositoryAndRegister, where repositories can be registered. When the
 * framework clears the view model, onCleared runs onDestroy, which destroys every registered
 * repository. Realm, user and ValdeVexManager lookups go through an IGetCommonManagerImpl owned by
 * the instance.
 */
package com.iflytek.sparkdoc.base.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.iflytek.sdk.IFlyDocSDK.utils.InnerHandler;
import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sparkdoc.base.repository.BaseRepository;
import com.iflytek.sparkdoc.base.repository.IGetCommonManager;
import com.iflytek.sparkdoc.base.repository.IGetCommonManagerImpl;
import app.valdevex.ValdeVexManager;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.utils.Utils;

import io.realm.Realm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseViewModel extends ViewModel implements IViewModel, IViewModelBaseEvent, IGetCommonManager {
    private final String TAG;
    public InnerHandler mainHander;
    /**
     * Keyed by getCanonicalName() of each repository's runtime class, as set in registRepository.
     */
    public Map<String, BaseRepository> mRespositoryMap;
    private IGetCommonManagerImpl commonManager;

    public BaseViewModel() {
        this.TAG = getClass().getCanonicalName();
        this.mBaseActionEvent = new MutableLiveData<>();
        this.commonManager = new IGetCommonManagerImpl();
        this.mRespositoryMap = new HashMap<>();
        this.mainHander = InnerHandler.getInstance();
        // Called last so the map and LiveData already exist when the subclass registers
        // repositories; it runs inside the base constructor, before subclass field initializers.
        initRepositoryAndRegister();
    }

    public abstract void initRepositoryAndRegister();

    private MutableLiveData<BaseActionEvent> mBaseActionEvent;

    public String TAG() {
        return "BaseViewModel【" + this.getClass().getSimpleName() + "】";
    }

    @Override
    public void cancelLoading() {
        // Code 2 is CANCEL_LOADING_DIALOG. MutableLiveData.setValue must run on the main thread,
        // and the same holds for every event method here.
        BaseActionEvent baseActionEvent = new BaseActionEvent(2);

        mBaseActionEvent.setValue(baseActionEvent);
    }

    @Override
    public void finish() {
        BaseActionEvent baseActionEvent = new BaseActionEvent(4);
        mBaseActionEvent.setValue(baseActionEvent);
    }

    @Override
    public MutableLiveData<BaseActionEvent> getActionLiveData() {
        return mBaseActionEvent;
    }

    public Context getApplicationContext() {
        return Utils.getApp();
    }

    @Override
    public ValdeVexManager getValdeVexManager() {

        return this.commonManager.getValdeVexManager();
    }

    @Override
    public Realm getRealm() {

        return this.commonManager.getRealm();
    }

    @Override
    public Realm getRealmNeedClose() {

        return this.commonManager.getRealmNeedClose();
    }

    @Override
    public <T extends BaseRepository> T getRepository(String key) {
        // Unchecked cast: it returns null for an unknown key, and a wrong T fails only where the
        // caller uses the result.
        return (T) mRespositoryMap.get(key);
    }

    @Override
    public UserManager getUserManager() {
        return this.commonManager.getUserManager();
    }

    public void logDebug(String... msgs) {
        LogUtil.d(TAG(), Arrays.toString(msgs));
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Ties repository cleanup to the ViewModel lifecycle.
        onDestroy();
    }

    @Override
    public void onDestroy() {
        logDebug("onDestroy", "ViewModel 属性回收");
        removeAllRepositoryAndCallbacks();
    }

    @Override
    public void registRepository(BaseRepository baseRepository) {
        // For a class NoteRepository in package a.b the key is "a.b.NoteRepository". Registering a
        // second instance of the same class replaces the first without calling its onDestroy.
        // Anonymous or local classes have a null canonical name and all share that one key.
        String canonicalName = baseRepository.getClass().getCanonicalName();
        logDebug("registRepository|key:", canonicalName);
        mRespositoryMap.put(canonicalName, baseRepository);
    }

    @Override
    public void removeAllRepositoryAndCallbacks() {
        // Destroys each repository but leaves the entries in the map, so getRepository can still
        // return them afterwards.
        for (Map.Entry<String, BaseRepository> next : this.mRespositoryMap.entrySet()) {
            BaseRepository baseRepository = next.getValue();
            if (baseRepository != null) {
                baseRepository.onDestroy();
            }
        }
    }

    @Override
    public void showLoading() {
        BaseActionEvent baseActionEvent = new BaseActionEvent(1);

        mBaseActionEvent.setValue(baseActionEvent);
    }

    @Override
    public void showTipDialog(String message) {
        BaseActionEvent baseActionEvent = new BaseActionEvent(5, message);

        mBaseActionEvent.setValue(baseActionEvent);
    }

    @Override
    public void showToast(String message) {
        BaseActionEvent baseActionEvent = new BaseActionEvent(3, message);

        mBaseActionEvent.setValue(baseActionEvent);
    }

    @Override
    public void unRegistRepository(String key) {
        // Removes and destroys the repository; an unknown key does nothing.
        BaseRepository remove = this.mRespositoryMap.remove(key);
        if (remove != null) {
            remove.onDestroy();
        }
    }

    @Override
    public <T extends BaseRepository> T getRepository(Class<T> clazz) {
        // Matches only when the registered object's runtime class is exactly clazz. A
        // SubRepository instance is stored under SubRepository's name, so looking it up by its
        // parent class returns null.
        BaseRepository baseRepository = this.mRespositoryMap.get(clazz.getCanonicalName());
        if (baseRepository != null) {
            return (T) baseRepository;
        }
        return null;
    }

    @Override
    public void showLoading(String message) {
        BaseActionEvent baseActionEvent = new BaseActionEvent(1, message);
        mBaseActionEvent.setValue(baseActionEvent);
    }

    @Override
    public void showTipDialog(int i) {
        // Resolves the string resource through the application context before posting code 5.
        BaseActionEvent baseActionEvent = new BaseActionEvent(5, Utils.getApp().getResources().getString(i));
        mBaseActionEvent.setValue(baseActionEvent);
    }

    @Override
    public void showToast(int i) {
        BaseActionEvent baseActionEvent = new BaseActionEvent(3, Utils.getApp().getResources().getString(i));
        mBaseActionEvent.setValue(baseActionEvent);
    }
}
