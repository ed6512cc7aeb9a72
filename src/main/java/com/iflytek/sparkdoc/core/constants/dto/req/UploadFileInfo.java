/*
 * Tracks a file upload by path, id, bytes uploaded and total length; partIndex starts at 1 and
 * suffix defaults to "ext".
 */
package com.iflytek.sparkdoc.core.constants.dto.req;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class UploadFileInfo extends BaseVo {
    public String path;
    /**
     * Held as a long, so byte counts past the int limit of about 2 GB still fit.
     */
    public long uploadedLen;
    public int partIndex = 1;
    public String id;
    public long totalLen;
    public String suffix = "ext";

    @Override
    public String toString() {
        return "UploadFileInfo{" +
                "path='" + path + '\'' +
                ", uploadedLen=" + uploadedLen +
                ", partIndex=" + partIndex +
                ", id='" + id + '\'' +
                ", totalLen=" + totalLen +
                ", suffix='" + suffix + '\'' +
                '}';
    }
}
