/*
 * Pairs a file's stored details with its processing state. It uses the Gson names detail and
 * process, which differ from the Java field names.
 */
package com.iflytek.sparkdoc.core.network.dto;

import com.google.gson.annotations.SerializedName;
import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;

public class DtoResult extends BaseVo {
    @SerializedName("detail")
    private FsItemTb fsItem;

    @SerializedName("process")
    private DtoProcess importProcess;

    public FsItemTb getFsItem() {
        return fsItem;
    }

    /**
     * Returns importProcess; the getter name follows the JSON key rather than the field name.
     */
    public DtoProcess getProcess() {
        return importProcess;
    }

    public void setFsItem(FsItemTb fsItem) {
        this.fsItem = fsItem;
    }

    public void setProcess(DtoProcess importProcess) {
        this.importProcess = importProcess;
    }
}
