/*
 * Describes one photo: original and thumbnail paths, a checked flag, a size and a number. equals
 * and hashCode use only originalPath. Two entries for the same path are therefore equal whatever
 * their checked state, size, number or thumbnail, and a HashSet holds one entry per path.
 */
package com.iflytek.sparkdoc.core.constants.vo;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class PhotoModelVo extends BaseVo {
    /**
     * Set only through setThumbnailPath; every constructor leaves it null.
     */
    private String thumPath;
    private String originalPath;
    private boolean isChecked;
    private long imageSize;
    private int  number ;

    public PhotoModelVo(String originalPath,boolean isChecked){
        this.originalPath = originalPath;
        this.isChecked = isChecked;

    }

    /**
     * The checked flag stays false and the thumbnail path null.
     */
    public PhotoModelVo(String originalPath,long imageSize,int number){
        this.originalPath = originalPath;
        this.imageSize = imageSize;
        this.number = number;

    }

    public PhotoModelVo(String originalPath){
        this.originalPath = originalPath;
    }

    public PhotoModelVo(){

    }

    public long getImageSize() {
        return imageSize;
    }

    public int getNumber() {
        return number;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getThumbnailPath() {
        return thumPath;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    public void setImageSize(long imageSize) {
        this.imageSize = imageSize;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Changes the hash code, so call it only while the object is outside any hash-based
     * collection.
     */
    public void setOriginalPath(String path) {
        this.originalPath = path;
    }

    public void setThumbnailPath(String thumPath) {
        this.thumPath = thumPath;
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null path hashes to 31*1 + 0 = 31.
        result = prime * result + ((originalPath == null) ? 0 : originalPath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // instanceof, not getClass, so a subclass instance with the same path also compares equal.
        if (!(obj instanceof PhotoModelVo))
            return false;
        PhotoModelVo other = (PhotoModelVo)obj;
        // Two entries whose paths are both null count as equal.
        if (originalPath == null) {
            if (other.originalPath != null)
                return false;
        } else if (!originalPath.equals(other.originalPath))
            return false;
        return true;
    }
}
