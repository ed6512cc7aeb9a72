/*
 * Response body whose only data is the list of cited sources. The getter returns the public field
 * as is, and the field stays null until something sets it.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;
import com.iflytek.sparkdoc.core.constants.pojo.InfoIndexItem;

import java.util.List;

/**
 * The information sources a generated document cites (/api/spark/doc/infoSource).
 */
public class DocInfoSourceDto extends BaseVo {
    public List<InfoIndexItem> infoSource;

    public List<InfoIndexItem> getInfoSource() {
        return infoSource;
    }
}
