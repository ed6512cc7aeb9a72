/*
 * Collects the backend's request paths and full URLs as string constants, which Java makes
 * implicitly public, static and final because they sit on an interface. Most values are relative
 * paths with no leading slash. A second group joins UrlBSHost.URL_HOST, the segment "/api/" and
 * the same path, so URL_REFRESH_TOKEN equals URL_HOST + "/api/" + URL_PATH_REFRESH_TOKEN. Those
 * joined values, and the System.currentTimeMillis() suffixes, are computed once when the interface
 * is initialized, so reassigning URL_HOST afterwards leaves them on the old host. A few entries
 * are String.format templates with %s slots.
 */
package com.iflytek.sparkdoc.core.constants;

/**
 * Url常量类：
 * 此部分为除网络配置相关外的其他信息
 */
public interface UrlBSConstant {

    /*--------------------------------BS 接口地址相关start--------------------------------*/

    // 接口请求返回码
    String KEY_CODE = "code";
    // H5相关Url
    String LINK_BASE_URL_IYUJI = "http://www.notes-link.example";
    /**
     * Relative path with no full-URL twin below, and it sits apart from the fs/ document paths.
     */
    String QUILL_HISTORY_LIST = "quill/his/list";


    /*--------------------------------常规 接口地址相关start--------------------------------*/

    // 刷新用户token
    String URL_PATH_REFRESH_TOKEN = "user/user/refreshToken";
    /**
     * The only constant under the auth/ prefix; the token refresh above lives under user/ instead.
     */
    String URL_PATH_AUTH_IAT_SIGN = "auth/iat/sign";


    // -------------------用户->start-------------------
    // 用户登录
    String URL_PATH_USER_LOGIN = "user/user/login";
    // 获取用户基本信息
    String URL_PATH_USER_INFO = "user/user/info";
    /**
     * Both notice constants share the user/notice/ prefix, so moving that service means editing
     * the pair together.
     */
    String URL_PATH_USER_NOTICE_BAR = "user/notice/noticebar";
    String URL_PATH_USER_NOTICE_OPTION = "user/notice/userOption";
    // 更新用户基本信息
    String URL_PATH_USER_RENAME = "user/user/updateNickname";
    /**
     * The three head-photo paths differ only in their last segment under user/user/, so the
     * library, the current photo and its update stay distinct endpoints.
     */
    String URL_PATH_USER_HEAD_PHOTO_LIBRARY = "user/user/headPhotoLibrary";
    String URL_PATH_USER_HEADPHOTO = "user/user/headPhoto";
    String URL_PATH_USER_UPDATE_HEAD_PHOTO = "user/user/updateHeadPhoto";
    /**
     * Password update path under the same user/user/ prefix as the rename above.
     */
    String URL_PATH_USER_PWD = "user/user/updatePassWord";
    /**
     * Relative form of the business download path; CSSP_BUSINESS_ACTIVITY_DOWNLOAD near the end is
     * this path prefixed with URL_HOST and "/api/", so a path change must be made in both.
     */
    String CSSP_PATH_BUSINESS_ACTIVITY_DOWNLOAD = "oss/business/activity/download";
    // -------------------用户->end---------------------

    // 首页banner
    String URL_PATH_USER_BANNER = "user/public/banner/list";

    // -------------------文档库->start-------------------
    // 文件一级页面-桌面目录
    String URL_PATH_DESKTOP_LIST = "fs/fs/myDesktop";
    // 收藏列表
    String URL_PATH_COLLECT_LIST = "fs/fs/collect";
    // 回收站列表
    String URL_PATH_RECYCLE_LIST = "fs/fs/recycleBin";
    /**
     * Revert and delete extend the recycle-bin list path by one segment, so renaming the base path
     * means updating all three.
     */
    String URL_PATH_RECYCLE_REVERT = "fs/fs/recycleBin/revert";
    String URL_PATH_RECYCLE_DELETE = "fs/fs/recycleBin/delete";
    // 文件一级页面-会议列表目录
    String URL_PATH_FILE_LIST_MEETING = "fs/meeting/list";
    /**
     * Shares the fsFileList segment with the create and collection paths below, but sits under
     * fs/fs/space/.
     */
    String URL_PATH_SPACE_FILE_LIST = "fs/fs/space/fsFileList";
    // 删除新建重命名
    String URL_PATH_CREATE_FOLDER = "fs/fs/folder/create";
    /**
     * Document creation sits beside folder creation, both ending in /create under fs/fs/.
     */
    String URL_PATH_CREATE_DOC = "fs/fs/doc/create";
    String URL_PATH_FILE_LIST_CREATE = "fs/fs/fsFileList/create";
    String URL_PATH_FILE_LIST_COLLECT = "fs/fs/fsFileList/collection";
    /**
     * Removal path; unlike the recycle-bin delete it has no recycleBin segment.
     */
    String URL_PATH_DELETE = "fs/fs/remove";
    String URL_PATH_FILE_UPDATENAME = "fs/fs/updateName";
    // 创建外部导入文件
    String URL_PATH_CREATE_OFFICE = "fs/file/createOffice";

    // 外部文件转换为对方格式
    String URL_PATH_OFFICE_TO_OPS = "fs/convert/wordFidToOps/";

    // 搜索相关
    String URL_PATH_SEARCH_FILE = "fs/fs/search";

    // 文档详情-获取仓库到文档详情
    String URL_PATH_FS_FILE = "fs/fs/fsFile";
    // 文档详情-更新文档
    String URL_PATH_UPLOAD_CONTENT = "fs/fs/doc/offlineUpload";
    // 文档详情-统计相关信息
    String URL_PATH_DOC_STATICS_INFO = "fs/doc/statistic";
    // 文档详情-清除话题类型
    String URL_PATH_FS_DOC_UPDATE_TOPIC_TYPE = "fs/fs/doc/updateTopicType";
    // 文档生成属性
    String URL_PATH_FS_DOCUMENT_GENERATE = "fs/document/generate/attribute";

    // -------------------文档库->end-------------------

    // -------------------批注->start-------------------
    String ANNOTATION_CREATE_URL = "fs/annotation/create";
    /**
     * Deletes by group id, while the next constant deletes a single annotation; create, both
     * deletes and the list all share fs/annotation/.
     */
    String ANNOTATION_DELETE_GROUP_URL = "fs/annotation/deleteByAnnotationGid";
    String ANNOTATION_DELETE_URL = "fs/annotation/delete";
    String ANNOTATION_QUERY_URL = "fs/annotation/list";
    // -------------------批注->end-------------------

    // -------------------字接口fsfile->start-------------------
    String URL_PATH_OFFICE_INFO = "office/api/edit";
    // -------------------字接口fsfile->end-------------------

    // -------------------表格->start-------------------
    String URL_PATH_SHEET_API_KEY = "sheet/key";
    /**
     * Shares only the sheet/ root with the key path above and adds an api/ segment.
     */
    String URL_PATH_SHEET_CONTENT = "sheet/api/getJson";
    // -------------------表格->end-------------------

    // -------------------协作人start-------------------

    // 成员管理 查询doc下协作者
    String COLLABORATORS_GET_URL = "fs/fs/collaborators/get";
    // 成员管理-添加成员
    String COLLABORATORS_ADD_URL = "fs/fs/collaborators/add";
    // 成员管理-更新成员信息
    String COLLABORATORS_UPDATE_URL = "fs/fs/collaborators/update";
    // 成员管理-删除成员
    String COLLABORATORS_DELETE_URL = "fs/fs/collaborators/delete";
    // 查询user的上级协作人
    String COLLABORATORS_GETUPPER_URL = "fs/fs/collaborators/getUpper";

    // @某人查询
    String MENTION_USERANDFILE_URL = "fs/mention/userAndFile";

    // -------------------协作人end-------------------

    // Office格式导出
    String URL_PATH_OFFICE_EXPORT = "office/api/officeFile/download";

    // 文档导入页
    String URL_PATH_FS_FILE_IMPORT_MATERIAL = "fs/import/material";// 单篇
    /**
     * Status path for the single material import above; the material path also exists as the
     * absolute URL_FS_FILE_IMPORT_MATERIAL.
     */
    String URL_PATH_FS_FILE_IMPORT_MATERIAL_STATUS = "fs/import/status";// 获取单篇导入状态

    //富文本解析服务接口
    String URL_PATH_FS_FILE_PARSE_HTML = "fs/file/parse/html";
    /**
     * Text variant of the parser path; URL_FS_FILE_PARSE_TEXT below holds the same path joined to
     * URL_HOST and "/api/".
     */
    String URL_PATH_FS_FILE_PARSE_TEXT = "fs/file/parse/text";

    // 会议内页-获取会议信息
    String URL_PATH_FS_MEETING_DETAIL = "fs/meeting/detail";
    // 会议内页-更新会议
    String URL_PATH_FS_MEETING_UPDATE = "fs/meeting/meetingContent";
    // 会议内页-翻译全部
    String URL_PATH_FS_MEETING_TRANS_CONTENT = "fs/meeting/transContent";
    // 会议整理完成页-发起加工 重试服务
    String URL_PATH_FS_MEETING_RETRY = "fs/meeting/meetingContent/retry";
    // 会议整理完成页-获取加工状态
    String URL_PATH_FS_MEETING_DOC_STATUS = "fs/meeting/status";


    // 实时转写->start
    // 查询实时转写音频时长（可转时长、已转时长、余量时长）
    String URL_PATH_TRANS_AUDIO_DURATION = "trans/audioTrans/duration";
    // 查询音频转写使用详情列表
    String URL_PATH_TRANS_AUDIO_LIST_USE_DETAIL = "trans/audioTrans/durationDetail";
    // 创建实时转在线录音初始化（创建实时转记录）
    String URL_PATH_TRANS_REALTIME_TRANS_RECORD = "trans/realtime/trans/record";
    // 创建实时转在线录音转写音频
    String URL_PATH_TRANS_REALTIME_TRANS_AUDIO = "trans/realtime/trans/record/audio";
    // 表示实时转写转写完成
    String URL_PATH_TRANS_REALTIME_TRANS_COMPLETE = "trans/realtime/trans/record/complete";
    // 提交音频转写订单
    String URL_PATH_TRANS_TRANS_AUDIO_ORDER = "trans/audioTrans/order";
    // 转写任务重新提交
    String URL_PATH_TRANS_TRANS_AUDIO_RESUBMIT = "trans/audioTrans/reSubmit";
    // 创建翻译订单（实时转纪要业务）
    String URL_PATH_TRANS_TRANS = "trans/trans";
    // 实时转写->end

    // 导入导出->start
    // 导入-提交导入订单
    String URL_PATH_IMPORT_START = "fs/import/start";
    /**
     * Result path that pairs with the import start path above.
     */
    String URL_PATH_IMPORT_RESULT = "fs/import/result";
    // 会议转写，非会议模式，会议纪要
    String URL_PATH_TRANS_FS_EXPORT_START = "fs/trans/export/start";
    /**
     * Result path paired with the transcription export start above.
     */
    String URL_PATH_TRANS_FS_EXPORT_RESULT = "fs/trans/export/result";
    // 导出（精简版）
    String URL_PATH_EXPORT_START = "fs/export/start";
    /**
     * The value uses situation, not result, even though the constant name says RESULT.
     */
    String URL_PATH_EXPORT_RESULT = "fs/export/situation";
    /**
     * Same path with a /v2 suffix, kept as a separate constant so callers choose the version
     * explicitly.
     */
    String URL_PATH_EXPORT_RESULT_V2 = "fs/export/situation/v2";
    // 录音转文字-线下录音转写-提交转写订单
    String URL_PATH_FILE_MEETING_UPLOAD_OFFLINE = "fs/meeting/offlineUpload";
    // 导入导出->end

    // ---------------OSS Cssp Bs接口 start---------------

    // 私有bucket  ------------ start ------------
    String CSSP_PRIVATE_OBJ_URL = "oss/oss/private/object";
    /**
     * Despite the PART name, this points at the oss/attachment/ tree, the same root as the
     * manifest paths ending in _NEW further down.
     */
    String CSSP_PRIVATE_PART_URL_NEW = "oss/attachment/trans/audio";
    /**
     * Copy-object path under the same oss/oss/private/ root as the object path above.
     */
    String CSSP_PRIVATE_OBJ_COPY_URL = "oss/oss/private/copyObject";
    /**
     * Relative form; URL_OSS_FREE_CREATION_PRIVATE_OBJECT near the end is this path joined to
     * URL_HOST and "/api/".
     */
    String URL_PATH_OSS_FREE_CREATION_PRIVATE_OBJECT = "oss/oss/freeCreation/private/object";
    // 私有bucket  ------------ end ------------

    // oss part 路线接口迭代  ------------ start ------------
    String CSSP_PRIVATE_PART_OBJ_NO_FID = "oss/private/object/part/trans";
    /**
     * The NO_FID paths live under oss/private/ and end in /trans; the manifest get, upload and
     * abort paths differ only in their middle segment.
     */
    String CSSP_PRIVATE_PART_MANIFEST_GET_NO_FID = "oss/private/part/manifest/trans";
    String CSSP_PRIVATE_PART_MANIFEST_UPLOAD_NO_FID = "oss/private/part/uploadManifest/trans";
    /**
     * Named DELETE, but the path segment is abort.
     */
    String CSSP_PRIVATE_PART_MANIFEST_DELETE_NO_FID = "oss/private/part/abort/trans";
    /**
     * The _NEW manifest paths drop the /trans suffix and move to oss/attachment/, matching the
     * audio attachment path in the private bucket block.
     */
    String CSSP_PRIVATE_PART_MANIFEST_GET_NEW = "oss/attachment/manifest";
    String CSSP_PRIVATE_PART_MANIFEST_UPLOAD_NEW = "oss/attachment/uploadManifest";
    // oss part 路线接口迭代  ------------ end ------------

    // ---------------OSS Cssp Bs接口 end---------------

    // ---------------计次任务 Bs接口 start---------------
    // 记录计次次数
    String URL_PATH_SPARK_USAGE_TIMES = "spark/data/usageTimes";
    // 模板 官方默认数据模板搜索接口
    String URL_PATH_FREE_CREATION_DATA_TEMPLATE = "spark/data/freeCreation/template";
    // 工作内容prompt列表
    String URL_PATH_SPARK_DATA_WORKCONTENT = "spark/data/workContent";
    // ppt相关
    String URL_PATH_OSS_PPT_CONTENT_SAFE_CHAIN = "oss/oss/get/ppt/safetyChain";
    /**
     * Relative form; URL_OSS_PPT_RELATIVE_FILE_UPLOAD at the end is the absolute copy.
     */
    String URL_PATH_OSS_PPT_RELATIVE_FILE_UPLOAD = "oss/oss/ppt/gen/upload";
    // ---------------计次任务 Bs接口 end---------------

    // ---------------PPT生成 Bs接口 start---------------
    String URL_PATH_PPT_GEN_CREATE_OUTLINE = "spark/ppt/gen/create/outline";
    /**
     * Sits beside the outline creation path: both share spark/ppt/gen/create/ and differ in the
     * trailing ppt/outline segments.
     */
    String URL_PATH_PPT_GEN_CREATE_PPT_BY_OUTLINE = "spark/ppt/gen/create/ppt/outline";
    /**
     * Record info path under the same spark/ppt/gen/ root.
     */
    String URL_PATH_PPT_GEN_PPT_RECORD_INFO = "spark/ppt/gen/record/info";
    /**
     * Category and template list share spark/ppt/gen/ but use different sub-paths,
     * template/category versus list/templates.
     */
    String URL_PATH_PPT_TEMPLATE_CATEGORY = "spark/ppt/gen/template/category";
    String URL_PATH_PPT_TEMPLATE_LIST = "spark/ppt/gen/list/templates";
    // ---------------PPT生成 Bs接口 end---------------

    // ---------------Spark Bs接口 start---------------
    String URL_PATH_SPARK_AGENT_CREATION_AGENT_FILE = "spark/agent/freeCreation/creationAgentFile";
    /**
     * The Spark paths in this block are ordered by constant name rather than by feature. Most of
     * the ones ending in _SSE have an absolute twin in the URL_SPARK_ block at the end.
     */
    String URL_PATH_SPARK_AGENT_GET_PROMPT_LIST = "spark/agent/getPromptList";
    String URL_PATH_SPARK_DOC_INFO_SOURCE = "spark/doc/infoSource";
    String URL_PATH_SPARK_FREE_CREATE_GET_CHAT_RECORDS = "spark/agent/freeCreation/getChatRecords";
    /**
     * Absolute twin is URL_SPARK_GENERATE_BY_OUTLINE_SSE; edit both together.
     */
    String URL_PATH_SPARK_GENERATE_BY_OUTLINE_SSE = "spark/generateByOutline/sse";
    String URL_PATH_SPARK_GENERATE_CONTINUECONTENT_SSE = "spark/continueContent/sse";
    String URL_PATH_SPARK_GENERATE_ELEMENTS_SSE = "spark/generateByElements/sse";
    String URL_PATH_SPARK_GENERATE_EXPANDCONTENT_SSE = "spark/expandContent/sse";
    /**
     * Only this summary-based variant has an absolute twin, URL_SPARK_GENERATE_EXTRAPARAMS_SSE.
     * The plain and Sse variants below exist only as relative paths, and none of the three ends in
     * /sse.
     */
    String URL_PATH_SPARK_GENERATE_EXTRAPARAMS_SSE = "spark/generateExtraParamsBySummarySse";
    String URL_PATH_SPARK_GENERATE_OUTLINE_SSE = "spark/generateOutLine/sse";
    String URL_PATH_SPARK_GENERATE_POLISHCONTENT_SSE = "spark/polishContent/sse";
    /**
     * Non-streaming counterpart of the next constant; the two differ only by the trailing Sse in
     * the last segment.
     */
    String URL_PATH_SPARK_GEN_EXTRA_PARAM = "spark/generateExtraParams";
    String URL_PATH_SPARK_GEN_EXTRA_PARAM_SSE = "spark/generateExtraParamsSse";
    String URL_PATH_SPARK_GPT_CHAT_REGULAR = "spark/agent/chat/regular";
    /**
     * The stop path on the next line shares the spark/agent/deepCreation/ prefix and swaps sse for
     * stop; the free-creation pair below follows the same pattern.
     */
    String URL_PATH_SPARK_GPT_DEEP_CREATE_SSE = "spark/agent/deepCreation/sse";
    String URL_PATH_SPARK_GPT_DEEP_CREATE_SSE_STOP = "spark/agent/deepCreation/stop";
    String URL_PATH_SPARK_GPT_FEEDBACK_AGENT_RECORD = "spark/feedback/agentRecord";
    String URL_PATH_SPARK_GPT_FREE_CREATE_CREATE_CHAT = "spark/agent/freeCreation/createChat";
    String URL_PATH_SPARK_GPT_FREE_CREATE_SSE = "spark/agent/freeCreation/sse";
    String URL_PATH_SPARK_GPT_FREE_CREATE_SSE_STOP = "spark/agent/freeCreation/stop";
    /**
     * Synchronous generate path; URL_SPARK_SPARK_GPT_NO_SSE holds the absolute form.
     */
    String URL_PATH_SPARK_GPT_NO_SSE = "spark/gpt/generate";
    String URL_PATH_SPARK_GPT_SSE = "spark/gpt/sse";
    /**
     * Version 2 adds a /v2 segment to the v1 streaming path, and both have absolute twins at the
     * end.
     */
    String URL_PATH_SPARK_GPT_SSE_V2 = "spark/gpt/sse/v2";
    String URL_PATH_SPARK_REQUIRE_ELEMENT_INPUT = "spark/requiredElementInput";
    // ---------------Spark Bs接口 end---------------

    // ---------------素材 Bs接口 start---------------
    String URL_PATH_OFFICE_MATERIALARTICLE_READ = "spark/materialArticle/read";
    /**
     * Read and readNew are separate endpoints, so switching callers between them changes the path
     * that is hit, not a parameter.
     */
    String URL_PATH_OFFICE_MATERIALARTICLE_READ_NEW = "spark/materialArticle/readNew";
    String URL_PATH_SPARK_MATERIAL_ARTICLE_COLLECT = "spark/materialArticle/collect";
    String URL_PATH_SPARK_MATERIAL_ARTICLE_COLLECT_LIST = "spark/materialArticle/collectList";
    /**
     * Detail path is the bare spark/materialArticle root, which every other materialArticle path
     * here extends with one or two segments.
     */
    String URL_PATH_SPARK_MATERIAL_ARTICLE_DETAIL = "spark/materialArticle";
    String URL_PATH_SPARK_MATERIAL_ARTICLE_PERSONAL_DELETE = "spark/materialArticle/personal/delete";
    String URL_PATH_SPARK_MATERIAL_ARTICLE_PERSONAL_DELTAIL = "spark/materialArticle/personal/detail";
    String URL_PATH_SPARK_MATERIAL_ARTICLE_PERSONAL_LIST = "spark/materialArticle/personal/list";
    String URL_PATH_SPARK_MATERIAL_ARTICLE_PERSONAL_RENAME = "spark/materialArticle/personal/rename";
    String URL_PATH_SPARK_MATERIAL_ARTICLE_SEARCH = "spark/materialArticle/search";
    String URL_PATH_SPARK_MATERIAL_ARTICLE_SUMMARY = "spark/materialArticle/summary";
    String URL_PATH_SPARK_MATERIAL_PARAGRAPH_COLLECT_LIST = "spark/materialParagraphFavorites/list";
    /**
     * Favorites add and delete share spark/materialParagraphFavorites; delete appends /delete and
     * the list path appends /list.
     */
    String URL_PATH_SPARK_MATERIAL_PARAGRAPH_COLOECT = "spark/materialParagraphFavorites";
    /**
     * Golden-sentence list under materialParagraph, the same root as the paragraph search path.
     */
    String URL_PATH_SPARK_MATERIAL_PARAGRAPH_LIST = "spark/materialParagraph/goldenSentenceList";
    String URL_PATH_SPARK_MATERIAL_PARAGRAPH_SEARCH = "spark/materialParagraph/search";
    String URL_PATH_SPARK_MATERIAL_PARAGRAPH_UNCOLOECT = "spark/materialParagraphFavorites/delete";
    /**
     * Type list lives under materialArticleLabel, not materialArticle.
     */
    String URL_PATH_SPARK_MATERIAL_TYPE_LIST = "spark/materialArticleLabel/list";
    // ---------------素材 Bs接口 end---------------

    /**  任务类  */
    // 积分数量
    String URL_PATH_SPARK_POINT_COUNT = "user/points/count";
    // 任务列表数据接口
    String URL_PATH_SPARK_POINT_DAILY_TASK = "user/points/daily/task";
    /**
     * Sits among the points paths but is under user/user/, not user/points/.
     */
    String URL_PATH_USER_INVITE_CODE = "user/user/invite/code";
    //任务领取入口
    String URL_PATH_SPARK_POINT_RECEIVE = "user/points/receive";
    //任务签到入口
    String URL_PATH_SPARK_POINT_SIGN = "user/points/sign";
    //签到奖励上报
    String URL_PATH_SPARK_POINT_PUSH= "user/points/push";
    //积分明细
    String URL_PATH_SPARK_POINT_RECORDS = "user/points/records";
    //积分商品列表
    String URL_PATH_SPARK_POINT_COMMODITY_LIST = "user/goods/list";
    //积分商品详情
    String URL_PATH_SPARK_POINT_COMMODITY_DETAIL = "user/goods/detail";
    //支付相关
    String URL_PATH_PAY_ALI_PREPAY = "user/alipay/prepay";
    /**
     * Both prepay paths end in /prepay and differ only in the payment service segment.
     */
    String URL_PATH_PAY_WECHAT_PREPAY = "user/wechatPay/prepay";
    String URL_PATH_PAYED_ORDER_DETAIL = "user/order/detail";
    /**
     * Same string as the points commodity list above, so both constants address one endpoint.
     */
    String URL_PATH_USER_GOODS_LIST_CATEGORY = "user/goods/list";
    /**
     * Starts with a slash, unlike the other relative paths here, so whatever joins it to a base
     * receives that leading separator.
     */
    String URL_PATH_USER_CHECK_CODE = "/user/user/sms/checkCode";
    /**
     * This SMS code path carries a v2 segment; the check path above has none.
     */
    String URL_PATH_USER_SMS_CODE = "user/user/v2/sms/code";
    String URL_PATH_ONE_LOGIN = "user/user/newApp/oneClickLogin";
    // 注销前置检查
    String URL_PATH_USER_CANCEL_INFO = "user/user/cancelInfo";
    // 注销
    String URL_PATH_USER_SESSION = "user/iflytek/account/cancel/session";
    //用户反馈
    String URL_PATH_SPARK_FEEDBACK = "spark/feedback";
    //用户协议弹窗校验
    String URL_PATH_SPARK_AUDIT_CHECKSEND = "spark/audit/checkSend";

    // 状态记录服务
    String URL_PATH_USER_SETTINGS = "fs/userSettings";

    // 广告数据回传
    String URL_PATH_AD_FEEDBACK = "user/public/ad/callback/app";
    /**
     * Absolute external endpoint not built from URL_HOST, so changing the gateway host never moves
     * it; the next constant is the same kind.
     */
    String URL_HONOR_DATA_FEEDBACK = "https://ads-drcn.platform.hihonorcloud.com/api/ad-tracking/v1/conversion";
    String URL_OPPO_DATA_FEEDBACK = "https://api.ads.heytapmobi.com/api/uploadActiveData";

    /**
     *  首页-默认文档Url
     * */

    String URL_DEFAULT_DOCX = UrlBSHost.URL_HOST + "/welcome/example%s_%s.docx";
    /**
     * The random value is System.currentTimeMillis() read once when the interface initializes, so
     * every use in one process gets the same suffix, e.g. "?random=12345", until restart.
     * URL_BS_H5_ACTIVITY works the same way. The constant above is a template whose two %s slots
     * String.format must fill.
     */
    String URL_DEFAULT_DOCX1 = UrlBSHost.URL_HOST + "/docs/guide/example.html?random="+ System.currentTimeMillis();
    String URL_DEFAULT_DOCX2 = UrlBSHost.URL_HOST + "/docs/guide/quickstart-app.html?random="+ System.currentTimeMillis();


    // H5活动相关
    String URL_BS_H5_ACTIVITY = UrlBSHost.URL_HOST +"/%s/%s/index.html?random="+ System.currentTimeMillis();

    // 广告反馈
    String URL_AD_FEEDBACK = UrlBSHost.URL_HOST + "/api/user/public/ad/callback/app";

    /**
     * Absolute form of URL_PATH_USER_BANNER, built as URL_HOST + "/api/" + the relative path, just
     * as URL_AD_FEEDBACK is for URL_PATH_AD_FEEDBACK.
     */
    String URL_USER_BANNER = UrlBSHost.URL_HOST + "/api/user/public/banner/list";

    //刷新用户token
    String URL_REFRESH_TOKEN = UrlBSHost.URL_HOST + "/api/user/user/refreshToken";

    //富文本解析服务接口
    String URL_FS_FILE_PARSE_HTML = UrlBSHost.URL_HOST + "/api/fs/file/parse/html";
    /**
     * Text-parser twin of the HTML one above; both repeat the relative parse paths with the
     * "/api/" segment.
     */
    String URL_FS_FILE_PARSE_TEXT = UrlBSHost.URL_HOST + "/api/fs/file/parse/text";

    // 创建上传私有bucket下载地址
    String URL_OSS_FREE_CREATION_PRIVATE_OBJECT = UrlBSHost.URL_HOST + "/api/oss/oss/freeCreation/private/object";
    // 导入-上传接口
    String URL_FS_FILE_IMPORT_MATERIAL = UrlBSHost.URL_HOST + "/api/fs/import/material";
    // oss 商业化下载接口
    String CSSP_BUSINESS_ACTIVITY_DOWNLOAD = UrlBSHost.URL_HOST + "/api/oss/business/activity/download";
    // /*------------------------------------------ GPT垂直场景，GPT同步接口 -------------------------------------------*/
    //  Spark Gpt 操作
    String URL_SPARK_SPARK_GPT_NO_SSE = UrlBSHost.URL_HOST + "/api/spark/gpt/generate";

    // /*------------------------------------------ GPT垂直场景，GPT流式接口 -------------------------------------------*/
    //  Spark Gpt GPT流式v1
    String URL_SPARK_SPARK_GPT_SSE = UrlBSHost.URL_HOST + "/api/spark/gpt/sse";

    //  Spark Gpt GPT流式v2
    String URL_SPARK_SPARK_GPT_SSE_V2 = UrlBSHost.URL_HOST + "/api/spark/gpt/sse/v2";

    // /*------------------------------------------ 自由创作 -------------------------------------------*/
    //  自由创作流式
    String URL_SPARK_SPARK_GPT_FREE_CREATE_SSE = UrlBSHost.URL_HOST + "/api/spark/agent/freeCreation/sse";
    // /*------------------------------------------ 深度创作流式 -------------------------------------------*/
    //  Spark 深度创作流式
    String URL_SPARK_SPARK_GPT_DEEP_CREATE_SSE = UrlBSHost.URL_HOST + "/api/spark/agent/deepCreation/sse";

    //  聊天common
    String URL_SPARK_SPARK_GPT_CHAT_REGULAR = UrlBSHost.URL_HOST + "/api/spark/agent/chat/regular";

    // /*------------------------------------------ 生成扩展参数 -------------------------------------------*/
    //  根据摘要生成扩展参数
    String URL_SPARK_GENERATE_EXTRAPARAMS_SSE = UrlBSHost.URL_HOST + "/api/spark/generateExtraParamsBySummarySse";

    // /*------------------------------------------ 模版交互 -------------------------------------------*/
    // 模版交互-生成大纲
    String URL_SPARK_GENERATE_OUTLINE_SSE = UrlBSHost.URL_HOST + "/api/spark/generateOutLine/sse";
    // 模版交互-通过要素生成fs文件
    String URL_SPARK_GENERATE_ELEMENTS_SSE = UrlBSHost.URL_HOST + "/api/spark/generateByElements/sse";

    // /*------------------------------------------ 编辑器模版交互 -------------------------------------------*/
    // 编辑器模版交互-通过大纲生成正文
    String URL_SPARK_GENERATE_BY_OUTLINE_SSE = UrlBSHost.URL_HOST + "/api/spark/generateByOutline/sse";
    // 编辑器模版交互- 润色内容
    String URL_SPARK_GENERATE_POLISHCONTENT_SSE = UrlBSHost.URL_HOST + "/api/spark/polishContent/sse";
    // 编辑器模版交互- 扩写内容
    String URL_SPARK_GENERATE_EXPANDCONTENT_SSE = UrlBSHost.URL_HOST + "/api/spark/expandContent/sse";
    // 编辑器模版交互- 续写内容
    String URL_SPARK_GENERATE_CONTINUECONTENT_SSE = UrlBSHost.URL_HOST + "/api/spark/continueContent/sse";

    // ppt相关文件上传
    String URL_OSS_PPT_RELATIVE_FILE_UPLOAD = UrlBSHost.URL_HOST + "/api/oss/oss/ppt/gen/upload";


}
