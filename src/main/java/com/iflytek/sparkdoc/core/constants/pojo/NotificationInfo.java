package com.iflytek.sparkdoc.core.constants.pojo;

/**
 * Base of the notification inputs (affair, approval, forward, instruct, release).
 */
public class NotificationInfo {
}
