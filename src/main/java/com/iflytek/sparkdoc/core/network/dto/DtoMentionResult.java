/*
 * Groups the users and files returned for a mention lookup into two lists, exposed through getters
 * and setters.
 */
package com.iflytek.sparkdoc.core.network.dto;

import com.iflytek.sdk.IFlyDocSDK.model.MentionUserInfo;
import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;
import com.iflytek.sdk.IFlyDocSDK.model.fs.FsItem;

import java.util.ArrayList;
import java.util.List;

public class DtoMentionResult extends BaseVo {
    /**
     * Both lists start empty, so the getters return a non-null list until a setter or parsed data
     * replaces it.
     */
    private List<MentionUserInfo> userInfoDTOList = new ArrayList<>();
    private List<FsItem> fileInfoDTOList = new ArrayList<>();

    public List<FsItem> getFileInfoDTOList() {
        return fileInfoDTOList;
    }

    public List<MentionUserInfo> getUserInfoDTOList() {
        return userInfoDTOList;
    }

    /**
     * Stores the given list itself, not a copy, so later changes the caller makes show through the
     * getter.
     */
    public void setFileInfoDTOList(List<FsItem> fileInfoDTOList) {
        this.fileInfoDTOList = fileInfoDTOList;
    }

    public void setUserInfoDTOList(List<MentionUserInfo> userInfoDTOList) {
        this.userInfoDTOList = userInfoDTOList;
    }

    @Override
    public String toString() {
        return "DtoMentionResult{" +
                "userInfoDTOList=" + userInfoDTOList +
                ", fileInfoDTOList=" + fileInfoDTOList +
                '}';
    }
}
