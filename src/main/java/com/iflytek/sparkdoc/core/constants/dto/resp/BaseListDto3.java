/*
 * Generic paged list holding records of type T, with a total and a page number.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.List;

/**
 * @ClassName: BaseListDto3
 * @Description:一些列表的实体类
 */
public class BaseListDto3<T> extends BaseVo {
    public List<T> records;
    public int total;
    public int pageNum;

    /**
     * Reports the size of records (0 when null) and the total; pageNum is not printed, and the
     * printed label reads BaseListDto2.
     */
    @Override
    public String toString() {
        return "BaseListDto2{" +
                "list size=" + (records == null ? 0 : records.size()) +
                ", total=" + total +
                '}';
    }
}
