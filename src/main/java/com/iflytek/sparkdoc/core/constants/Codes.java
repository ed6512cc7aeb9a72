/*
 * Holds the integer result codes the app compares against: server codes for success, entitlement
 * limits and token state, and local codes for file, network, stream and parsing failures. As
 * interface fields they are implicitly public static final constants, so callers compile the
 * numbers in directly.
 */
package com.iflytek.sparkdoc.core.constants;

public interface Codes {
    /**
     * The only negative code; every other code here is zero or positive.
     */
    int ERROR_REFRESH_TOKEN_NET = -8;

    /**
     * 成功请求
     */
    int SUCCESS = 0;
    /**
     * 上传成功
     */
    int UPLOAD_SUCCESS = 201;
    /**
     * Server codes in the 400000 range start here; ERROR_SPARK_RESTRICT and
     * ERROR_SPARK_VALUE_NOT_ENOUGH below share 400070, so a received 400070 matches both names and
     * the two cannot both be case labels in one switch.
     */
    int TELNUM_MORE_ENTERPRISE = 400201;
    /**
     * 受个人版权益限制
     */
    int ERROR_SPARK_RESTRICT = 400070;
    /**
     * 受vip版权益限制
     */
    int ERROR_VIP_RESTRICT = 400014;
    /**
     * 受星火值限制
     */
    int ERROR_SPARK_VALUE_NOT_ENOUGH = 400070;
    /**
     * 访问受限
     */
    int ERROR_SSE_FORBID = 41011;
    /**
     * 请先登录操作
     */
    int ERROR_NEED_AUTHORIZATION = 40100;
    /**
     * accessToken 已过期
     */
    int ERROR_ACCESS_TOKEN_EXPIRES = 40102;
    /**
     * accessToken 无效
     */
    int ERROR_ACCESS_TOKEN_INVALID = 40101;
    /**
     * refreshToken已过期，需要重新登录
     */
    int ERROR_REFRESH_TOKEN_EXPIRES = 40103;
    /**
     * refreshToken无效，需要重新登录
     */
    int ERROR_REFRESH_TOKEN_INVALID = 40104;
    /**
     * accessToken过期时间不足一分钟，需要刷新
     */
    int ERROR_ACCESS_TOKEN_NOT_LASTED = 40105;
    /**
     * refreshToken过期时间不足一天，需要重新登录
     */
    int ERROR_REFRESH_TOKEN_NOT_LASTED = 40106;

    /**
     * 音频不存在或文件损坏
     */
    int ERROR_FILE = 1048576;

    /**
     * 网络无法连接
     */
    int ERROR_NET = 1048577;
    /**
     * 用户取消
     */
    int ERROR_USER_CANCEL = 1048578;
    /**
     * sse接口服务错误-致命错误
     */
    int ERROR_SSE_FATAL_ERR = 1048579;

    /**
     * sse接口服务错误-服务端错误
     */
    int ERROR_SSE_SERVER_ERR = 1048580;
    /**
     * access_token过期
     */
    int ERROR_SSE_TOKEN_ERR = 1048581;
    /**
     * model_transfer的请求次数达到上限，并且重传无法解决问题
     */
    int ERROR_SSE_RETRY_COUNT_ERR = 1048582;
    /**
     * model_transfer错误--音频解析数据异常
     */
    int ERROR_MODEL_TRANSFER_ERR = 1048583;
    /**
     * model_anonymity非法token
     */
    int ERROR_MODEL_ANONYMITY_ERR = 1048584;
    /**
     * sse流请求错误
     */
    int ERROR_SSE_STREAM_ERR = 1048585;

    /**
     * 查询已支付订单失败
     */
    int ERROR_CHECK_PAYED_ORDER = 1048596;


    /**
     * Local codes take two ranges: 9993 to 9999 here, and 1048576 to 1048596 above and below,
     * where 1048586 to 1048591 are unused; ERROR_DATA_PARSE is 900004, outside both.
     */
    int ERROR_UNKNOW = 9999;

    int ERROR_CONN = 9998;

    int ERROR_IGNORE = 9993;
    /**
     * 超时
     */
    int ERROR_TIMEOUT = 9997;
    /**
     * 未知主机
     */
    int ERROR_UNKNOW_HOST = 9996;
    /**
     * 数据解析错误
     */
    int ERROR_PARSE_DATA = 9995;
    /**
     * 解析数据为空
     */
    int ERROR_RARSE_DATA_IS_NULL = 9994;
    /**
     * 数据解析错误
     */
    int ERROR_DATA_PARSE = 900004;
    /**
     * 排队中
     */
    int ERROR_IN_QUEUE = 1048595;
    /**
     * oaid未获取到。
     */
    int ERROR_GET_OAID = 1048594;
    /**
     * Response对象为空
     */
    int ERROR_RESPONSE_NULL = 1048593;
    /**
     * 网络异常
     */
    int ERROR_SOCKET_ERR = 1048592;


}
