/*
 * A paragraph-level material record that links to its parent article by articleId and articleName,
 * with favorites and classification strings.
 */
package com.iflytek.sparkdoc.core.constants.model;

import java.util.List;

public class MaterialParagraphModel extends MaterialBaseInfo {
    public Integer articleId;
    public String articleName;
    public Object embedding;
    public Integer favorites;
    public Object source;
    public List<String> syntacticClassifications;
    public Object tags;
}
