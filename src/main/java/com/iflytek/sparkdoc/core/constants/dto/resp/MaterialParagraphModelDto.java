/*
 * Material paragraph model that extends the base info with an article link, tags, embedding,
 * source and classifications, and defines value equality.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import app.util.CommonUtils;

import java.util.List;
import java.util.Objects;

public class MaterialParagraphModelDto extends MaterialBaseInfoDto {
    public Integer favorites;
    public Object articleId;
    public Object tags;
    public Object embedding;
    public String articleName;
    public Object source;
    public List<String> syntacticClassifications;

    /**
     * Two objects are equal only if they are of exactly the same class and their favorites, id and
     * content match; all other fields, such as tags and embedding, are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        MaterialParagraphModelDto that = (MaterialParagraphModelDto) obj;
        return CommonUtils.isEqual(this.favorites, that.favorites) && CommonUtils.isEqual(this.id, that.id) && CommonUtils.isEqual(this.content, that.content);
    }

    /**
     * Hashes the same three fields that equals compares, so equal objects share a hash code.
     */
    @Override

    public int hashCode() {
        return Objects.hash(this.favorites, this.id, this.content);
    }
}
