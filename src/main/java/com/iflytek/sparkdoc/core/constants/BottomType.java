package com.iflytek.sparkdoc.core.constants;

/**
 * Constant order fixes each ordinal, so reordering changes any value stored or compared by
 * ordinal.
 */
public enum BottomType {

    /**
     * preview ：    预览
     * edit    ：    编辑
     * replace ：    替换
     * annotate ：   批注
     * play    ：    播放
     * record  ：     录制
     */
    TYPE_PREVIEW, TYPE_EDIT, TYPE_REPLACE, TYPE_ANNOTATE, TYPE_PLAY, TYPE_RECORD
}
