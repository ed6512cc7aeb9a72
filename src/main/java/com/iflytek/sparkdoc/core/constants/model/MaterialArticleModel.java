/*
 * An article-style material record that adds topic and notification fields to the shared title,
 * content and creator data. Several fields are typed Object. current starts at 0, url at an empty
 * string, and isFail at false.
 */
package com.iflytek.sparkdoc.core.constants.model;

public class MaterialArticleModel extends MaterialBaseInfo {
    public String epilogue;
    public Object executionGoals;
    public Object extraParams;
    public String implementationMeasures;
    public Object issuingAuthority;
    public boolean isDone;
    public Object mainSend;
    public String modifyTime;
    public String notificationBackground;
    public String notifyContentSummary;
    public String objectId;
    public Integer subTopicType;
    public Integer topicType;
    public int current = 0;//当前索引
    public String url = "";//服务端转pdf返回的url；
    public boolean isFail = false;
}
