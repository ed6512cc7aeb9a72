/*
 * Holds mutable static gateway bases: the HTTPS host that UrlBSConstant joins, and a WebSocket
 * base ending in /api.
 */
package com.iflytek.sparkdoc.core.constants;

/**
 * Url Host
 */
public class UrlBSHost {
    // /*------------------------------------------ 接口主域名 -------------------------------------------*/

    public static String URL_HOST = "https://gw.docs-service.example";

    public static String URL_WSS = "wss://gw.docs-service.example/api";

}
