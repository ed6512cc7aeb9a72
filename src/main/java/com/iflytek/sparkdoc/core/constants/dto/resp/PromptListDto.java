/*
 * Pairs a type string with a list of prompt strings. Both start null, and the list is stored and
 * returned as the same reference, never copied.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.List;

public final class PromptListDto extends BaseVo {
    private List<String> promptList;
    private String type;

    public PromptListDto() {
    }

    public final List<String> getPromptList() {
        return this.promptList;
    }

    public final String getType() {
        return this.type;
    }

    public final void setPromptList(List<String> promptList) {
        this.promptList = promptList;
    }

    public final void setType(String type) {
        this.type = type;
    }
}
