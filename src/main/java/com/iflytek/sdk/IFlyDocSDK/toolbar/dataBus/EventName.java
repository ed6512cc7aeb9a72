/*
 * Holds the string keys that name events on the toolbar's data bus, covering annotation and user
 * lists, toolbar visibility and mode switches, voice input, sheet actions, call state, history
 * revert, text count, selection, catalogue and image changes, and AI refresh and completion. The
 * class only declares public static final String constants and has no behaviour.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.dataBus;

/**
 * Events are told apart by string value, and every value declared here is distinct.
 */
public class EventName {
    /**
     * 标注列表处理结果
     */
    public static final String EVENT_ANNOTATION_LIST = "event_annotation_list";

    /**
     * 用户列表
     */
    public static final String EVENT_USER_LIST = "event_user_list";

    /**
     * 工具栏显示隐藏事件
     */
    public static final String EVENT_TOOLBAR = "event_toolbar";

    /**
     * 工具栏模式切换事件（笔记）
     */
    public static final String EVENT_FORMAT = "event_format";

    /**
     * 停止语音输入
     */
    public static final String EVENT_STOP_VOICE_INPUT = "event_stop_voice_input";

    /**
     * 工具栏模式切换事件（表格）
     */
    public static final String EVENT_SHEET_FORMAT = "event_sheet_format";

    /**
     * 表格更多功能
     */
    public static final String EVENT_SHEET_MORE = "event_sheet_more";

    /**
     * 电话状态
     */
    public static final String EVENT_CALL_STATE = "event_call_state";

    /**
     * Like the constants after it up to the image event, this one has no description.
     */
    public static final String EVENT_HISTORY_REVERT = "event_history_revert";

    public static final String EVENT_TEXT_NUM = "event_text_num";

    /**
     * Its value differs from EVENT_NOTE_SELECTION_CHANGE_AI's value, so the two selection events
     * are separate keys.
     */
    public static final String EVENT_SELECTION_CHANGED = "event_selection_changed";

    public static final String EVENT_JS_ENTRACE = "event_js_entrace";

    public static final String EVENT_CATALOGUE_CHANGE = "enent_catalogue_change";

    /**
     * 图片变化后通知外部更新界面
     */
    public static final String EVENT_IMAGE_CHANGE = "event_image_change";

    /**
     * 主动刷新笔记工具栏的AI区域
     */
    public static final String EVENT_NOTE_SELECTION_CHANGE_AI = "event_selection_change_ai";
    /**
     * AI指令完后完成后回调状态给笔记
     */
    public static final String EVENT_NOTE_AI_FINISH = "event_ai_finish";

}
