package com.iflytek.sparkdoc.core.constants.enums;

/**
 * This is the view state shown at the top of a piece of generated content.
 */
public enum ContentTopViewStatus {
  CONTENT,  // 正常内容
  STEP, // 分步聚焦
  DEEP_SEEK; // 深度思考
}
