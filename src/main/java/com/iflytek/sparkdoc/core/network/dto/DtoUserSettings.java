/*
 * Holds a user's settings: the uid, the enterprise id, the safe-mode flag and the ids of the
 * plain, encrypted and template folders. equals and hashCode cover the same six fields, so two
 * settings objects with equal values match in hash-based collections.
 */
package com.iflytek.sparkdoc.core.network.dto;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.Objects;

public class DtoUserSettings extends BaseVo {

    /**
     * safeMode : true
     * plainFolderFid : dc6f8178-341b-4f47-843f-0438b27f87ce
     * encryptedFolderFid : 223229d9-c68f-49f6-8f93-b75ba1955d51
     * templateFolderFid : fa9f330d2e41445f827e039935587703
     */

    public long uid;
    public String enterpriseId;
    public boolean safeMode;
    public String plainFolderFid;
    public String encryptedFolderFid;
    public String templateFolderFid;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares with getClass rather than instanceof, so a subclass instance never equals a
        // DtoUserSettings.
        if (o == null || getClass() != o.getClass()) return false;
        DtoUserSettings that = (DtoUserSettings) o;
        // Objects.equals treats two null folder ids as equal, and a null against a value as
        // unequal.
        return uid == that.uid &&
                safeMode == that.safeMode &&
                Objects.equals(enterpriseId, that.enterpriseId) &&
                Objects.equals(plainFolderFid, that.plainFolderFid) &&
                Objects.equals(encryptedFolderFid, that.encryptedFolderFid) &&
                Objects.equals(templateFolderFid, that.templateFolderFid);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal objects always get equal hashes.
        return Objects.hash(uid, enterpriseId, safeMode, plainFolderFid, encryptedFolderFid, templateFolderFid);
    }

    @Override
    public String toString() {
        return "DtoUserSettings{" +
                "uid=" + uid +
                ", enterpriseId='" + enterpriseId + '\'' +
                ", safeMode=" + safeMode +
                ", plainFolderFid='" + plainFolderFid + '\'' +
                ", encryptedFolderFid='" + encryptedFolderFid + '\'' +
                ", templateFolderFid='" + templateFolderFid + '\'' +
                '}';
    }
}
