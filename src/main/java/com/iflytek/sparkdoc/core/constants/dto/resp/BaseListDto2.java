/*
 * Generic list wrapper holding items of type T under list, together with a total.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.List;

public class BaseListDto2<T> extends BaseVo {
    public List<T> list;
    public int total;

    /**
     * Logs the list size, or 0 for a null list, instead of the items.
     */
    @Override
    public String toString() {
        return "BaseListDto2{" +
                "list size=" + (list == null ? 0 : list.size()) +
                ", total=" + total +
                '}';
    }
}
