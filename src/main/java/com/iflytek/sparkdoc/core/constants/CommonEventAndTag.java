/*
 * Gathers the fixed strings the app uses as names: tags for dialogs and fragments, KEY_EVENT_
 * names for events, keys for values handed to a page that creates a document, and KEY_SP_ keys for
 * saved items. Only the string values are compared when these are used, so renaming a constant
 * changes nothing outside the source, while editing a value cuts it off from whatever still holds
 * the old one. As interface fields they are compile-time constants that callers copy into their
 * own code, so a changed value reaches a caller only once that caller is rebuilt.
 */
package com.iflytek.sparkdoc.core.constants;

/**
 * Groups are marked only by name prefix, DIALOG_, FRAGMENT_, KEY_EVENT_, KEY_SP_ and plain KEY_,
 * and value shapes inside a group vary, for example home_fragment beside fragment_recycle_tag, and
 * KEY_CLOSE_ACTIVITIES_ACTION alone carrying the app's package prefix; check a new value against
 * all existing ones, not just its neighbours, since two equal values could not be told apart.
 */
public interface CommonEventAndTag {
    /**
     * 主页——弹窗——长按功能 下载、删除
     */
    String DIALOG_MAIN_MORE_TYPE_TAG = "main_more_type";
    /**
     * 主页——弹窗——通知类型
     */
    String DIALOG_DOC_NOTIFICATION_TYPE_TAG = "create_notification_type";
    /**
     * 我的——详情——设置头像——拍照 从相册选择
     */
    String DIALOG_MINE_PHOTO_TYPE_TAG = "mine_photo_type";
    /**
     * 隐私协议第一次弹窗
     */
    String DIALOG_PRIVACY_PROTOCOL_1_TAG = "dialog_privacy_protocol_1_tag";
    /**
     * 隐私协议第二次弹窗
     */
    String DIALOG_PRIVACY_PROTOCOL_2_TAG = "dialog_privacy_protocol_2_tag";
    /**
     * 隐私协议第三次弹窗
     */
    String DIALOG_PRIVACY_PROTOCOL_3_TAG = "dialog_privacy_protocol_3_tag";
    /**
     * The value starts with fragment_ai_process_type rather than anything about doc, the same stem
     * as FRAGMENT_AI_PROCESS_TYPE_TAG and its siblings further down; only the _first_tag ending
     * keeps it apart from them.
     */
    String FRAGMENT_DOC_TYPE_FIRST_TAG = "fragment_ai_process_type_first_tag";
    /**
     * Pairs with the tag above; the two values differ only in _second_ against _first_.
     */
    String FRAGMENT_DOC_TYPE_SECOND_TAG = "fragment_ai_process_type_second_tag";
    /**
     * 音视频-笔记-播放
     *
     */
    String FRAGMENT_MEET_NOTE_PLAY_TAG = "fragment_meet_note_play_tag";
    /**
     * Note tags: preview, generated content and meeting summary each get a value of their own, all
     * starting fragment_ and ending _tag.
     */
    String FRAGMENT_NOTE_PREVIEW_TAG = "fragment_note_preview_tag";
    /**
     * The value keeps the contene spelling of the name; matching is on the exact string, so
     * respelling the value while anything still holds the old string would stop them matching.
     */
    String FRAGMENT_NOTE_GEN_CONTENE_TAG = "fragment_note_gen_contene_tag";
    String FRAGMENT_MEET_NOTE_SUMMARY_TAG = "fragment_meet_note_summary_tag";
    /**
     * 音视频列表——导出类型
     */
    String DIALOG_MEET_LIST_EXPORT_TYPE_TAG = "dialog_meet_list_export_type_tag";
    /**
     * 音视频——导出类型
     */
    String DIALOG_MEET_EXPORT_TYPE_TAG = "dialog_meet_export_type_tag";
    /**
     * Together with the list and detail export-type tags above, the three values differ only by
     * list_, nothing, or search_ after dialog_meet_, so a one-word slip lands on another dialog's
     * tag.
     */
    String DIALOG_MEET_SEARCH_EXPORT_TYPE_TAG = "dialog_meet_search_export_type_tag";
    /**
     * 主页
     */
    String FRAGMENT_HOME_TAG = "home_fragment";
    /**
     * 主页-新建文档 分类item
     */
    String FRAGMENT_HOME_CREATE_TAG = "home_create_fragment";

    /**
     * 主页-新建文档 分类item-种类item
     */
    String FRAGMENT_HOME_CREATE_LIST_TAG = "home_create_list_fragment";

    /**
     * 主页-搜索
     */
    String FRAGMENT_HOME_SEARCH_TAG = "home_search_fragment";

    /**
     * 主页-搜索-列表
     */
    String FRAGMENT_HOME_SEARCH_LIST_TAG = "home_search_list_fragment";

    /**
     * 文档列表
     */
    String FRAGMENT_LIST_DOC_TAG = "list_doc_fragment";

    /**
     * 文稿
     */
    String FRAGMENT_MANUSCRIPT_TAG = "fragment_manuscript_tag";

    /**
     * 音视频-列表
     */
    String FRAGMENT_MEET_LIST_TAG = "fragment_meet_list_tag";

    /**
     * 音视频-商品支付
     */
    String FRAGMENT_MEET_COMMODITY_PAY_TAG = "fragment_meet_commodity_pay_tag";

    /**
     * 音视频-时长使用
     */
    String FRAGMENT_MEET_TIME_USE_TAG = "fragment_meet_time_use_tag";

    /**
     * 回收站列表
     */
    String FRAGMENT_RECYCLE_TAG = "fragment_recycle_tag";

    /**
     * 音视频-列表-搜索页面
     */
    String FRAGMENT_MEET_LIST_SEARCH_TAG = "fragment_meet_list_search_tag";

    /**
     * 音视频-新建-导入-完成
     */
    String FRAGMENT_MEET_IMPORT_1_TAG = "fragment_meet_import_1_tag";
    /**
     * 音视频-新建-导入-链接
     */
    String FRAGMENT_MEET_IMPORT_2_TAG = "fragment_meet_import_2_tag";
    /**
     * 音视频-新建-导入-转码
     */
    String FRAGMENT_MEET_IMPORT_3_TAG = "fragment_meet_import_3_tag";

    /**
     * 登录1
     */
    String FRAGMENT_LOGIN_ONE_TAG = "login_one_fragment";
    /**
     * 登录-其他方式
     */
    String FRAGMENT_LOGIN_OTHER_TAG = "login_other_fragment";
    /**
     * H5页面
     */
    String FRAGMENT_H5_TAG = "fragment_h5_tag";
    /**
     * H5分享页面
     */
    String FRAGMENT_H5_SHARE_TAG = "fragment_h5_share_tag";
    /**
     * 信息首页H5页面
     */
    String FRAGMENT_INFO_INDEX_H5_TAG = "fragment_info_index_h5_tag";
    /**
     * 资料库
     */
    String FRAGMENT_MATERIAL_TAG = "material_fragment";
    /**
     * 资料库 素材文库
     */
    String FRAGMENT_MATERIAL_ARTICLE_TAG = "material_fragment_article";
    /**
     * 资料库 素材段落
     */
    String FRAGMENT_MATERIAL_PARAGRAPH_TAG = "fragment_material_paragraph_tag";
    /**
     * 资料库 搜索
     */
    String FRAGMENT_MATERIAL_SEARCH_TAG = "fragment_material_search_tag";
    /**
     * 资料库-转换为知识库-选择上传内容
     */
    String DIALOG_MATERIAL_TYPE_TAG = "dialog_material_type_tag";
    /**
     * 资料库-上传
     */
    String DIALOG_MATERIAL_UPLOAD_TAG = "dialog_material_upload_tag";
    /**
     * 资料库-人物库
     */
    String FRAGMENT_MATERIAL_PERSON_TAG = "fragment_material_person_tag";
    /**
     * 资料库-人物库-搜索
     */
    String FRAGMENT_MATERIAL_PERSON_SEARCH_TAG = "fragment_material_person_search_tag";
    /**
     * 资料库-我的文档列表-弹窗
     */
    String MATERIAL_SEARCH_FRAGMENT = "material_search_fragment";
    /**
     * 资料库-预览
     */
    String FRAGMENT_MATERIAL_PREVIEW_TAG = "fragment_material_preview_tag";
    /**
     * 创建-AI-辅助新建
     */
    String FRAGMENT_CREATE_DOC_EXPERIENCE_TAG = "create_doc_experience_fragment";
    /**
     * 创建-AI-辅助-生成大纲正文
     */
    String FRAGMENT_CREATE_DOC_COMMON_TAG = "create_doc_common_fragment";
    /**
     * 创建-文档-编辑
     */
    String FRAGMENT_DOC_EDITOR_TAG = "doc_editor_fragment";

    /**
     * 创建-文档-编辑-细节右侧生成正文tag
     */
    String FRAGMENT_GEN_CONTENT_TAG = "gen_content_fragment";
    /**
     * 创建-文档-编辑-细节右侧生成大纲tag
     */
    String FRAGMENT_GEN_OUTLINE_TAG = "gen_outline_fragment";
    /**
     * 创建-AI-辅助-生成大纲正文内容页
     */
    String FRAGMENT_CREATE_DOC_COMMON_DOC_TAG = "create_doc_common_doc_fragment";
    /**
     * 创建-AI-辅助-生成大纲正文-全文修订
     */
    String FRAGMENT_CREATE_DOC_INSTRUCTION_TAG = "create_doc_instruction_fragment";
    /**
     * 创建-AI-辅助-生成大纲正文-公文差错纠正
     */
    String FRAGMENT_CREATE_DOC_INVITE_TAG = "create_doc_invite_fragment";
    /**
     * 创建-AI-辅助-工作总结-研讨发言、集团工作要点、班子调研报告
     */
    String FRAGMENT_CREATE_DOC_WORK_METHOD_TAG = "create_doc_work_method_fragment";
    /**
     * 创建-AI-辅助-生成大纲正文-工作报告
     */
    String FRAGMENT_CREATE_DOC_REPORT_TAG = "create_doc_report_fragment";
    /**
     * 创建-AI-辅助-生成大纲正文-调研报告
     */
    String FRAGMENT_CREATE_DOC_RESEARCH_REPORT_TAG = "create_doc_research_report_fragment";
    /**
     * 创建-AI-辅助-生成大纲正文-会议讲话
     */
    String FRAGMENT_CREATE_DOC_SPEAKER_TAG = "create_doc_speaker_fragment";
    /**
     * 创建-AI-辅助-生成大纲正文-通知、决定
     */
    String FRAGMENT_CREATE_DOC_NOTIFICATION_TAG = "create_doc_notification_fragment";
    /**
     * 创建-AI-辅助-生成大纲正文-会议纪要、情况说明、简报、通报、会议安排、警示通报、简报简报
     */
    String FRAGMENT_CREATE_DOC_NOTIFICATION_OTHER_TAG = "create_doc_notification_other_fragment";
    /**
     * 创建-AI 列表跳转
     */
    String FRAGMENT_AI_PROCESS_TYPE_TAG = "fragment_ai_process_type_tag";
    /**
     * 创建-AI 编辑页面
     */
    String FRAGMENT_AI_PROCESS_TYPE_EDIT_TAG = "fragment_ai_process_type_edit_tag";
    /**
     * 创建-AI 历史记录弹窗
     */
    String FRAGMENT_AI_PROCESS_TYPE_HISTORY_DIALOG_TAG = "fragment_ai_process_type_history_dialog_tag";
    /**
     * 创建-AI 历史记录页面
     */
    String FRAGMENT_AI_PROCESS_TYPE_HISTORY_TAG = "fragment_ai_process_type_history_tag";
    /**
     * 创建-AI 批量删除历史记录
     */
    String FRAGMENT_AI_PROCESS_TYPE_HISTORY_DELETE_TAG = "fragment_ai_process_type_history_delete_tag";
    /**
     * AI生成大纲
     *
     */
    String FRAGMENT_AI_PPT_OUTLINE_TAG = "fragment_ai_ppt_outline_tag";
    /**
     * AI生成正文
     *
     */
    String FRAGMENT_AI_PPT_CONTENT_TAG = "fragment_ai_ppt_content_tag";
    /**
     * AI生成PPT
     *
     */
    String FRAGMENT_AI_PPT_TAG = "fragment_ai_ppt_tag";

    /**
     * AI生成PPT
     *更换模板
     */
    String FRAGMENT_AI_PPT_TEMPLATE_LIST_TAG = "fragment_ai_ppt_template_list_tag";
    /**
     * 我的
     */
    String FRAGMENT_MINE_TAG = "mine_fragment";
    /**
     * 我的——详情
     */
    String FRAGMENT_MINE_DETAIL_TAG = "mine_detail_fragment";
    /**
     * 我的——详情-重命名-修改密码
     */
    String FRAGMENT_MINE_DETAIL_RENAME_OR_PWD_TAG = "mine_detail_rename_pwd_fragment";
    /**
     * 我的——详情-头像库
     */
    String MINE_DETAIL_HEAD_LIB_FRAGMENT = "mine_detail_head_lib_fragment";
    /**
     * 我的——详情-注销
     */
    String FRAGMENT_MINE_DETAIL_UNREGISTER_TAG = "mine_detail_unregister_fragment";
    /**
     * 我的——投诉
     */
    String FRAGMENT_MINE_COMPLAINT_TAG = "mine_complaint_fragment";
    /**
     * 我的——建议
     */
    String FRAGMENT_MINE_ADVICE_TAG = "mine_advice_fragment";
    /**
     * 我的——关于
     */
    String FRAGMENT_MINE_ABOUT_TAG = "mine_about_fragment";
    /**
     * 我的——设置
     */
    String FRAGMENT_MINE_SETTING_FRAGMENT = "mine_setting_fragment";
    /**
     * Extends the settings value above with _system; both names end in _FRAGMENT instead of _TAG,
     * like MINE_DETAIL_HEAD_LIB_FRAGMENT, yet hold the same kind of value as the _TAG constants.
     */
    String FRAGMENT_MINE_SETTING_SYSTEM_FRAGMENT = "mine_setting_system_fragment";

    /**
     * 智能生成-自由创作-主页面
     */
    String FRAGMENT_FREE_CREATE_TAG = "fragment_free_create_tag";
    /**
     * 智能生成-深度创作-页面
     */
    String FRAGMENT_DEEP_CREATE_TAG = "fragment_deep_create_tag";
    /**
     * 新H5页面
     */
    String FRAGMENT_H5_NEW_TAG = "fragment_h5_new_tag";

    /**
     * 文稿-新手教程
     */
    String FRAGMENT_CREATE_AI_TEST_SHOW = "fragment_create_ai_test_show";
    /**
     * 智能生成
     */
    String FRAGMENT_INTELLIGENT_TAG = "fragment_intelligent_tag";
    /**
     * 智能生成-深度创作
     */
    String FRAGMENT_INTELLIGENT_DEEP_TAG = "fragment_intelligent_deep_tag";
    /**
     * 我的会员
     */
    String FRAGMENT_VIP_TAG = "fragment_vip_tag";
    /**
     * 星火值商品列表
     */
    String FRAGMENT_SPARK_COMMODITY_TAG = "fragment_spark_commodity_tag";
    /**
     * 星火值商品支付页面
     */
    String FRAGMENT_COMMODITY_PAY_TAG = "fragment_commodity_pay_tag";

    /**
     * 星火值签约作者申请成为作者认证页面
     */
    String FRAGMENT_SPARK_SIGN_WORK_TYPE_TAG = "fragment_spark_sign_work_type_tag";
    /**
     * 星火值签约作者申请成为作者使用者、消费着页面
     */
    String FRAGMENT_SPARK_USE_INFO_TYPE_TAG = "fragment_spark_use_info_type_tag";
    /**
     * 购买记录
     */
    String FRAGMENT_BUY_RECORD_TAG = "fragment_buy_record_tag";

    /**
     * 音视频——更多操作弹窗
     */
    String DIALOG_MEET_MORE_TYPE_TAG = "meet_more_type_tag";
    /**
     * 音视频搜索——更多操作弹窗
     */
    String DIALOG_MEET_SEARCH_MORE_TYPE_TAG = "dialog_meet_search_more_type_tag";
    /**
     * Unlike its neighbours this value ends in a trademark sign after _tag, a non-ASCII character,
     * so any string compared with it must include that sign; a value typed by hand from the name
     * would not match.
     */
    String DIALOG_MATERIAL_PERSON_MORE_TYPE_TAG = "dialog_material_person_more_type_tag™";

    /**
     * banner更新
     */
    String KEY_BANNER_UPDATE = "key_banner_update";
    /**
     * banner更新 活动id
     */
    String KEY_BANNER_UPDATE_ACTIVITY_ID = "key_banner_update_ACTIVITY_ID";
    /**
     * 登陆/退出 刷新首页
     */
    String KEY_EVENT_LOGIN_UPDATE = "key_event_login_update";

    /**
     * 时长卡刷新事件
     */
    String KEY_EVENT_MEET_TIME_CARD_REFRESH = "key_event_meet_time_card_refresh";
    /**
     * 签到状态更新事件
     */
    String KEY_EVENT_UPDATE_SIGN_FLAG = "key_event_update_sign_flag";
    /**
     * 星火内容数据更新事件
     */
    String KEY_EVENT_UPDATE_SPARK_CONTENT_DATA = "key_event_update_spark_content_data";
    /**
     * 删除星火历史数据事件
     */
    String KEY_EVENT_DELETE_SPARK_HISTORY_DATA = "key_event_delete_spark_history_data";

    /**
     * 关闭页面的广播
     */
    String KEY_CLOSE_ACTIVITIES_ACTION = "com.iflytek.sparkdoc.CLOSE_ACTIVITIES_ACTION";

    /**
     * 资料库-收藏集-修改名字触发前一个页面刷新数据，（文件夹名字！）
     */
    String KEY_EVENT_MATERIAL_CHANGE_NAME = "key_event_material_change_name";
    /**
     * 资料库-收藏状态变更触发前一个页面刷新数据
     */
    String KEY_EVENT_MATERIAL_CHANGE_STAR = "key_event_material_change_star";
    /**
     * 资料库-删除触发前一个页面刷新数据
     */
    String KEY_EVENT_MATERIAL_CHANGE_DELETE = "key_event_material_change_delete";

    /**
     * 录音结束通知页面刷新
     */
    String KEY_EVENT_MEET_AUDIO_REFRESH_FILES = "key_event_meet_audio_refresh_files";
    /**
     * Singular form of the key above: the two values differ only by the final s, so swapping one
     * for the other raises no error, it just never matches.
     */
    String KEY_EVENT_MEET_AUDIO_REFRESH_FILE = "key_event_meet_audio_refresh_file";
    /**
     * Adds upload_ to the key above, making a third separate key for audio file refreshes.
     */
    String KEY_EVENT_MEET_UPLOAD_AUDIO_REFRESH_FILE = "key_event_meet_upload_audio_refresh_file";
    /**
     * Record-copy key in the same key_event_meet_audio_ family; like the others it is matched by
     * its full value only.
     */
    String KEY_EVENT_MEET_AUDIO_RECORD_COPY_FILE = "key_event_meet_audio_record_copy_file";
    /**
     * 音频导入信息更新
     */
    String KEY_EVENT_MEET_AUDIO_IMPORT_INFO_UPDATE_FLAG = "key_event_meet_audio_import_info_update_flag";
    /**
     * 录音服务广播到当前页面大文件转写
     */
    String KEY_EVENT_MEET_RECORD_SERVICE_TO_ACTIVITY_BUFFER_TRANS = "key_event_meet_record_service_to_activity_buffer_trans";
    /**
     * 录音服务广播到当前页面大文件波形
     */
    String KEY_EVENT_MEET_RECORD_SERVICE_TO_ACTIVITY_BUFFER_WAVE = "key_event_meet_record_service_to_activity_buffer_wave";
    /**
     * 录音服务广播到当前页面小的消息，权限等
     */
    String KEY_EVENT_MEET_RECORD_SERVICE_TO_ACTIVITY_COMMON = "key_event_meet_record_service_to_activity_common";

    /**
     * 活动数据返回携带数据
     */
    String KEY_ACTIVE_DATA_RETURN = "key_active_data_return";

    /**
     * 关闭aipptActivity
     */
    String KEY_EVENT_APP_FINISH_FLAG = "key_event_app_finish_flag";

    /**
     * aippt生成ppt
     */
    String KEY_EVENT_PPT_GEN_DONE = "key_event_ppt_gen_done";
    /**
     * aippt生成正文
     */
    String KEY_EVENT_AI_GEN_DONE = "key_event_ai_gen_done";
    /**
     * aippt中字体编辑框引起的键盘隐藏事件，监听
     */
    String KEY_EVENT_KEYBOARD_HIDE = "key_event_keyboard_hide";
    /**
     * 编辑框获得焦点(文档标题)
     */
    String KEY_EVENT_EDIT_FOCUS = "key_event_edit_focus";

    /**
     * 会员折扣信息
     */
    String KEY_EVENT_DISCOUNT_TIME = "key_event_discount_time";
    /**
     * 微信数据反馈到支付结果
     */
    String KEY_EVENT_WX_PAY_RESP = "key_event_wx_pay_resp";
    /**
     * 微信回调数据
     */
    String KEY_EVENT_WX_RESP = "key_event_wx_resp";
    /**
     * 刷新列表
     */
    String KEY_EVENT_REFRESH_LIST = "key_event_refresh_list";

    /**
     * 点击ai润色
     */
    String KEY_EVENT_CLICK_AI_POLISH = "key_event_click_ai_polish";
    /**
     * 创建类型
     */
    String KEY_CREATE_TYPE = "create_type";

    //结束当前创建的activity
    String KEY_FINISH_FLAG = "finish_flag";
    //结束一键成稿子及相关的creatActivity
    String KEY_FINISH_ONE_KEY_FLAG = "finish_one_key_flag";

    /**
     * The value is just key_tag, with no hint of what it keys; the value, not the name, is what
     * other code matches.
     */
    String KEY_TAG = "key_tag";
    String KEY_REALM_EXCEPTION_INFO_STR = "key_realm_exception_info_str";
    /**
     * This and KEY_APP_FIRST_START below both concern a first run but have different values,
     * key_open_app_first and app_first_start, so anything saved under one is not read through the
     * other.
     */
    String KEY_OPEN_APP_FIRST = "key_open_app_first";
    /**
     * Value drops the key_ prefix that most KEY_ constants carry, as do app_first_start, topic,
     * params and title further down.
     */
    String KEY_TEL_LOGIN_SUCCESS = "tel_login_success";
    String KEY_USER_SETTINGS = "key_user_settings";
    String KEY_APP_FIRST_START = "app_first_start";
    /**
     * The trailing _4 is part of the key itself: any other suffix names a different entry, so
     * whatever is saved under another suffix is not found under this one.
     */
    String KEY_LOAD_CUID_DEFAULT_DATA_MODIFY = "key_load_cuid_default_data_modify_4";
    /**
     * Carries the same _4 suffix as the cuid key above; the two values differ only in cuid against
     * anonymity.
     */
    String KEY_LOAD_ANONYMITY_DEFAULT_DATA_MODIFY = "key_load_anonymity_default_data_modify_4";
    /**
     * 首次创建文档
     */
    String KEY_CREATE_DOC_FIRST = "key_create_doc_first";
    /**
     * 深度优化的topic和outline
     */
    String KEY_CREATE_TOPIC = "topic";
    /**
     * Short, unprefixed values such as outline here and topic above share a plain namespace with
     * title, params and chatId, so a new plain key must not reuse one of these words.
     */
    String KEY_CREATE_OUTLINE = "outline";
    /**
     * Value uses an underscore, sub_topic, while KEY_CREATE_OUTLINE_2_CONTENT below joins its
     * words without one, outline2content.
     */
    String KEY_CREATE_SUB_TOPIC = "sub_topic";
    //从audio_outline界面跳转到content界面时传的一些参数
    String KEY_CREATE_EXTRA_PARAM = "extra_params";



    /**
     * This and the next key end their values in _type_str; each names a different creation type,
     * work method and research report.
     */
    String KEY_WORK_METHOD_TYPE_STR = "key_work_method_type_str";
    String KEY_RESEARCH_REPORT_TYPE_STR = "key_research_report_type_str";

    /**
     * A third key with the _type_str ending, for the experience type; its value is distinct from
     * both above.
     */
    String KEY_EXPERIENCE_TYPE_STR = "key_experience_type_str";

    /**
     *
     * 编辑文档页面 创建信息相关
     */

    String KEY_CREATE_PARAM = "params";
    //自由创作
    String KEY_CREATE_PARAM1 = "params1";

    /**
     * 创建文档-深度寻找模板-左侧标题
     */
    String KEY_SP_DEEP_CREATE_TEMPLATE_PREV = "key_sp_deep_create_template_prev";
    /**
     * 创建文档-自由创作连网搜索传递相关参数
     */
    String KEY_CREATE_NET_SWITCH = "net_switch";
    /**
     * Joins KEY_CREATE_NET_SWITCH above, net_switch, as a second value for the same network-search
     * flow, net_deep_id.
     */
    String KEY_CREATE_NET_DEEP_ID = "net_deep_id";
    /**
     * Value deep_seek_switch ends in _switch like net_switch; the two are separate keys, one per
     * switch.
     */
    String KEY_CREATE_DEEP_SEEK_SWITCH = "deep_seek_switch";
    //大纲内容优化关键字
    String KEY_CREATE_ADVANCE_MODE = "advance_mode";
    /**
     * The only camelCase value, chatId; string keys are case-sensitive, so chatid or chat_id would
     * not match.
     */
    String KEY_CREATE_CHAT_ID = "chatId";
    /**
     * Adds _outline to net_switch, so it is a different key from KEY_CREATE_NET_SWITCH even though
     * both values start the same.
     */
    String KEY_CREATE_NET_SWITCH_OUTLINE = "net_switch_outline";

    //大纲2内容开关
    String KEY_CREATE_OUTLINE_2_CONTENT = "outline2content";
    /**
     * Plain title with no prefix; the same value would clash with any other constant that also
     * uses the bare word title.
     */
    String KEY_CREATE_TITLE = "title";
    /**
     * 首页公告栏弹出
     */
    String KEY_SP_NOTICE_BAR_POPUP = "key_sp_notice_bar_popup";
    /**
     * 创建文档-全局是否提醒vip的次数
     */
    String KEY_SP_VIP_TIP_DIALOG = "key_sp_vip_tip_dialog";
    /**
     * 创建文档-深度创作机型参数
     */
    String KEY_SP_DEEP_CREATION_MOBILE = "key_sp_deep_creation_mobile";
    /**
     * 头像库信息
     */
    String KEY_SP_HEAD_PHOTO_LIBRARY = "key_sp_head_photo_library";
    /**
     * 创建文档-自由创作模板
     */
    String KEY_SP_FREE_CREATE_TEMPLATE = "key_sp_free_create_template";
    /**
     * 创建文档-上传文件 支持格式
     */
    String KEY_SP_UPLOAD_FILE_CHECK_INFO = "key_sp_upload_file_check_info";
    /**
     * This key and the two after it sit beside KEY_SP_UPLOAD_FILE_CHECK_INFO above, each with its
     * own value, one for free creation, one for the AI PPT flow and one for material upload.
     */
    String KEY_SP_FREE_CREATE_FILE_CHECK_INFO = "key_sp_free_create_file_check_info";
    String KEY_SP_AI_PPT_FILE_CHECK_INFO = "key_sp_ai_ppt_file_check_info";
    String KEY_SP_UPLOAD_MATERIAL_CHECK_INFO = "key_sp_upload_material_check_info";
    /**
     * 上传文件
     */
    String KEY_SP_UPLOAD_FILE_INFO = "key_sp_upload_file_info";
    /**
     * 创建文档-首页Banner
     */
    String KEY_SP_BANNER_INFOS = "key_sp_banner_infos";
    /**
     * 创建文档-首页Banner 是否有新的版本
     */
    String KEY_SP_BANNER_NEW_UPDATE = "key_sp_banner_new_update";

    /**
     * 创建文档-首页Banner 是否有新的版本
     */
    String KEY_SP_BANNER_NEW_UPDATE_ACTIVITY_ID = "key_sp_banner_new_update_ACTIVITY_ID";

    /**
     * 创建文档-首页公告栏
     */
    String KEY_SP_NOTICE_BAR_INFOS = "key_sp_notice_bar_infos";
    /**
     * 创建文档-新手提醒弹窗
     */
    String KEY_SP_SPARK_FIRST_TIP_DIALOG = "key_sp_spark_first_tip_dialog";
    /**
     * 创建文档-星火助手星火签到赠送弹窗
     */
    String KEY_SP_SPARK_SIGN_GIFT_TIP_DIALOG = "key_sp_spark_sign_gift_tip_dialog";
    /**
     * 创建文档-是否为VIP或者SVIP
     */
    String KEY_SP_USER_VIP_OR_SVIP = "key_sp_user_vip_or_svip";
    /**
     * 用户发票状态
     */
    String KEY_SP_USER_INVOICE = "key_sp_user_invoice";
    /**
     * PPT模板分类
     */
    String KEY_SP_PPT_TEMPLATE_CATEGORY = "key_sp_ppt_template_category";
    /**
     * PPT创建记录id
     */
    String KEY_SP_PPT_CERATE_PPT_RECORD_ID = "key_sp_ppt_cerate_ppt_flag";
    /**
     * 免费次数-PPT
     */
    String KEY_SP_TIME_PPT = "key_sp_time_ppt";
    /**
     * 免费次数-DeepSeek
     */
    String KEY_SP_TIME_DEEP_SEEK = "key_sp_time_deep_seek";
    /**
     * 免费次数-联网搜索
     */
    String KEY_SP_TIME_NET_SEARCH = "key_sp_time_net_search";
    /**
     * 免费次数-高级模型
     */
    String KEY_SP_TIME_ADVANCE_MODEL = "key_sp_time_advance_model";
    /**
     * 总共写了多少篇文章
     */
    String KEY_SP_TOTAL_WRITE_TIME_VALUE = "key_sp_total_write_time_value";
    /**
     * 产品id 标志
     */
    String KEY_SP_COMMODITY_FLAG = "key_sp_commodity_flag";
    /**
     * 产品id
     */
    String KEY_SP_COMMODITY_VALUE = "key_sp_commodity_value";
    /**
     * 产品- 时间卡 id
     */
    String KEY_SP_COMMODITY_TIME_CARD_VALUE = "key_sp_commodity_time_card_value";
    /**
     * Flag key paired with KEY_SP_DAILY_SIGN_VALUE below; the same _flag and _value pairing
     * appears for the commodity and daily-task keys, each pair sharing a stem and differing only
     * in the ending.
     */
    String KEY_SP_DAILY_SIGN_FLAG = "key_sp_daily_sign_flag";
    /**
     * 星火值签到id
     */
    String KEY_SP_DAILY_SIGN_VALUE = "key_sp_daily_sign_value";
    /**
     * 日常任务 标志
     */
    String KEY_SP_DAILY_TASK_FLAG = "key_sp_daily_task_flag";
    /**
     * 日常任务，星火值任务id
     */
    String KEY_SP_DAILY_TASK_VALUE = "key_sp_daily_task_value";
    /**
     * 星火邀请码
     */
    String KEY_SP_SPARK_INVITE_CODE_VALUE = "key_sp_spark_invite_code_value";
    /**
     * 文稿——升级提示
     */
    String KEY_SP_MANUSCRIPT_UPGRADE_TIP = "key_sp_manuscript_upgrade_tip";
    /**
     * 素材文库主题
     */
    String KEY_SP_MATERIAL_ARTICLE_THEMES = "key_sp_material_article_themes";
    /**
     * 素材文库类型
     */
    String KEY_SP_MATERIAL_ARTICLE_TYPES = "key_sp_material_article_types";
    /**
     * 素材段落类型
     */
    String KEY_SP_MATERIAL_PARAGRAPH_TYPES = "key_sp_material_paragraph_types";

    /**
     * 创建文档-智能生成-活动-创建记录-推荐
     */
    String KEY_COLLECTION_VIOLATE_PREV = "key_collection_violate_prev";
    /**
     * Shares the key_collection_violate_ stem with KEY_COLLECTION_VIOLATE_PREV above; the two
     * differ only by _index against _prev.
     */
    String KEY_COLLECTION_VIOLATE_INDEX = "key_collection_violate_index";
    /**
     * Despite the _PREV in its name, the value is key_download_fid with no _prev, unlike the two
     * keys above.
     */
    String KEY_DOWNLOAD_FID_PREV = "key_download_fid";

    /**
     * This key and the next share the value key_notification_type_extra, the second adding _str;
     * they are two separate keys.
     */
    String KEY_NOTIFICATION_TYPE_EXTRA = "key_notification_type_extra";

    String KEY_NOTIFICATION_TYPE_EXTRA_STR = "key_notification_type_extra_str";

    /**
     * The value mixes cases, key_log_OPEN; it must keep the upper-case OPEN, since a lower-case
     * spelling is another key.
     */
    String KEY_LOG_OPEN = "key_log_OPEN";

    String KEY_PARAMETERS_BUSINESS = "key_parameters_business";

    /**
     * These three keys all end in _prev; they differ in the word before it, complaint, note_dialog
     * and advice.
     */
    String KEY_COMPLAINT_PREV = "key_complaint_prev";
    String KEY_NOTE_DIALOG_PREV = "key_note_dialog_prev";
    String KEY_ADVICE_PREV = "key_advice_prev";

    String KEY_JUMP_MAIN_FLAG = "key_jump_main_flag";

    String KEY_PERSON_PUSH = "person_push";

    //    当前月日
    String KEY_CURRENT_MONTH_DAY = "key_current_month_day";

    /**
     * This key and the next both concern the clipboard; only the second has the key_sp_ value
     * prefix used by the KEY_SP_ constants.
     */
    String KEY_CLIPBOARD_LAST_TEXT = "key_clipboard_last_text";
    String KEY_SP_LOGIN_COPY_TO_CLIPBOARD = "key_sp_login_copy_to_clipboard";

}
