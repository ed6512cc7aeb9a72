/*
 * Full material article model. It extends the base info with HTML content, themes, topic codes,
 * notice and work sections, and display state.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import java.util.List;

public class MaterialArticleModelDto extends MaterialBaseInfoDto {
    public String contentHtml;
    public List<String> themesName;
    public Object themes;
    public String objectId;
    public Object mainSend;
    public Object issuingAuthority;
    public Object extraParams;
    public Integer topicType;
    public Integer subTopicType;
    public boolean isDone;
    public String topicTypeName;
    public String implementationMeasures;// 执行事项
    public String epilogue;// 结尾语
    public String modifyTime;// 更新时间

    public String notificationBackground;// 通知背景（通知类）
    public String notifyContentSummary;// 通知正文概述（通知类）
    public Object executionGoals;// 执行目标（工作类）

    /**
     * These initial values apply whenever an instance is created: current starts at 0, url is
     * empty, and both the fail and collect flags are false.
     */
    public int current = 0; // 当前显示模式 0从树 1搜索
    public String url = "";
    public boolean isFail = false;// 是否请求失败
    public boolean  isCollect = false; // 是否收藏
}
