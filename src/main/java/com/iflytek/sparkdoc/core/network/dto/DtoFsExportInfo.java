/*
 * Describes one file export request: the file id, the request id, an integer status and a download
 * safety-chain string, all public fields read directly.
 */
package com.iflytek.sparkdoc.core.network.dto;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class DtoFsExportInfo extends BaseVo {


    /**
     * fid : 19eb5e15-425d-4155-b5b3-3a2fe04e8310
     * exportRequestId : APT_30427d20zjsfjv64
     * status : 0
     */

    public String fid;
    public String exportRequestId;
    /**
     * Defaults to 0 when no status is assigned.
     */
    public int status;
    public String downloadSafetyChain;

    @Override
    public String toString() {
        return "DtoFsExportInfo{" +
                "fid='" + fid + '\'' +
                ", exportRequestId='" + exportRequestId + '\'' +
                ", status=" + status +
                ", downloadSafetyChain='" + downloadSafetyChain + '\'' +
                '}';
    }
}
