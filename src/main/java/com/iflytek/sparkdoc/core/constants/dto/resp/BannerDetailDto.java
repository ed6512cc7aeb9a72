/*
 * Holds one popup banner and a list of banners, both of type DtoNewBanner.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;
import com.iflytek.sparkdoc.core.network.dto.DtoNewBanner;

import java.util.List;

/**
 * Neither field has a default, so both start as null until assigned.
 */
public class BannerDetailDto extends BaseVo {
    public DtoNewBanner popup;
    public List<DtoNewBanner> bannerList;

    @Override
    public String toString() {
        return "AIWorkContent1Dto{" +
                "popup=" + popup +
                ", bannerList=" + bannerList +
                '}';
    }
}
