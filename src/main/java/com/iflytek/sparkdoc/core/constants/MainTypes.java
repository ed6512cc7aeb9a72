package com.iflytek.sparkdoc.core.constants;

/**
 * Identifies which main menu tab the current page belongs to.
 */
public enum MainTypes {
    /**
     * home       当前页面主菜单为首页
     * material   当前页面主菜单为素材库
     * mine       当前页面主菜单为我的文档
     * new_doc    当前页面主菜单为“e+”
     */
    HOME, MATERIAL, MINE, NEW_DOC
}
