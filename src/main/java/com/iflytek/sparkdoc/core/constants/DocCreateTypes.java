package com.iflytek.sparkdoc.core.constants;

/**
 * Five creation scenes; each has a matching parameter class in the pojo package.
 */
public enum DocCreateTypes {
    /**
     * experience ：    心得体会
     * invite ：        讲话致辞
     * notification ：  会议通知
     * report    ：     工作报告
     * speaker  ：      发言稿
     */
    EXPERIENCE, INVITE, NOTIFICATION, REPORT, SPEAKER
}
