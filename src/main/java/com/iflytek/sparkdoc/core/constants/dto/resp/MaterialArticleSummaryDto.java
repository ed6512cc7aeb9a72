/*
 * Summary view of a material article: title, id, theme names, topic type as a string, type name
 * and an HTML content summary.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.List;

public class MaterialArticleSummaryDto extends BaseVo {
    public String title;
    public String id;
    public List<String> themes;
    public String subTopicType;
    public String topicTypeName;
    public String contentHtmlSummary;
}
