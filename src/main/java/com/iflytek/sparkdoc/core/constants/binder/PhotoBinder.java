/*
 * Keeps one shared list of photo models behind a lazily built singleton. setModel copies the given
 * items into the list, getModel hands back that live list, and clearModels empties it.
 */
package com.iflytek.sparkdoc.core.constants.binder;

import com.iflytek.sparkdoc.core.constants.vo.PhotoModelVo;

import java.util.ArrayList;

public class PhotoBinder {
    /**
     * Static, so the list is shared by every caller. It is null until the first setModel call, so
     * getModel returns null before then.
     */
    private static ArrayList<PhotoModelVo> models;
    public static volatile PhotoBinder photoBinder = null;
    private PhotoBinder() {

    }

    /**
     * Double-checked locking on the volatile field builds the instance at most once, and takes the
     * lock only while the field is still null.
     */
    public static PhotoBinder getInstance() {
        if (photoBinder == null) {
            synchronized (PhotoBinder.class) {
                if (photoBinder == null) {
                    photoBinder = new PhotoBinder();
                }
            }
        }
        return photoBinder;
    }

    public void clearModels() {
        if (models != null) {
            models.clear();
        }

    }

    public ArrayList<PhotoModelVo> getModel() {
        return models;
    }

    /**
     * Clears the list and then adds every item, so the stored list is independent of the caller's
     * list. A null listData makes addAll throw after the list has already been cleared.
     */
    public void setModel(ArrayList<PhotoModelVo> listData) {
        if (models == null) {
            models = new ArrayList();
        }

        models.clear();
        models.addAll(listData);
    }
}
