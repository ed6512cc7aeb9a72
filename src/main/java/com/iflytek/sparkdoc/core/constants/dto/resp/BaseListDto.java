/*
 * Generic paged list wrapper holding result items of type T, with total, page count and count
 * fields.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.List;

/**
 * @ClassName: BaseListDto
 * @Description:一些列表的实体类
 */
public class BaseListDto<T> extends BaseVo {
    public List<T> results;
    public int total;
    public int pageCount;
    public int count;

    /**
     * Prints the size of the result list rather than its items, and 0 when results is null, which
     * keeps log lines short.
     */
    @Override
    public String toString() {
        return "BaseListDto{" +
                "results=" + (results == null ? 0 : results.size()) +
                ", total=" + total +
                ", pageCount=" + pageCount +
                ", count=" + count +
                '}';
    }
}
