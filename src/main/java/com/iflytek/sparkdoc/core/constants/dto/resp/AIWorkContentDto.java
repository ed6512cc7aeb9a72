/*
 * Response item for AI work content. It carries the original and current text, a create type, an
 * id, a checked flag and timestamps. Equality compares the data fields, and toString prints a
 * short subset.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.Objects;

public class AIWorkContentDto extends BaseVo {
    public String originalContent;
    public String content;
    public int createType;
    public String id;
    public boolean checked;
    public String createTime;
    public String modifyTime;

    public AIWorkContentDto() {
    }

    /**
     * Two objects are equal when every field except checked matches, so toggling checked does not
     * affect equality. Objects of any other type fall through to the superclass equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AIWorkContentDto) {
            AIWorkContentDto contentDto = (AIWorkContentDto) obj;
            return Objects.equals(this.originalContent, contentDto.originalContent) &&
                    Objects.equals(this.content, contentDto.content) &&
                    this.createType == contentDto.createType &&
                    Objects.equals(this.id, contentDto.id) &&
                    Objects.equals(this.createTime, contentDto.createTime) &&
                    Objects.equals(this.modifyTime, contentDto.modifyTime);
        }
        return super.equals(obj);
    }

    /**
     * Prints only the text fields, the type and the id; the checked flag and both timestamps are
     * left out.
     */
    @Override
    public String toString() {
        return "AIWorkContentDto{" +
                "originalContent='" + originalContent + '\'' +
                ", content='" + content + '\'' +
                ", createType=" + createType +
                ", id='" + id + '\'' +
                '}';
    }
}
