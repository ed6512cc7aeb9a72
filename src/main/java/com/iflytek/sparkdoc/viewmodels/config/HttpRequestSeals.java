/*
 * Builds parameter maps and OkHttp requests for the document service's HTTP calls. Each static map
 * helper returns a new HashMap of field names to values. Some fields are fixed, and some are added
 * only when non-empty. getParams turns such an object into JSON text. The getRequest methods start
 * from getBaseBuild's default headers and resolve endUrl against the host read once from
 * UrlBSHost.URL_HOST. They then attach a body or a query string, copy every headMap entry into
 * headers and empty that map. getDirectHead builds one such header map around the access token.
 */
package com.iflytek.sparkdoc.viewmodels.config;

import com.google.gson.JsonArray;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreate;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoFolderCreate;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoFsItemOffline;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.utils.NetUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.blankj.utilcode.util.GsonUtils;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpRequestSeals {


    public static final String env = "testdemo";

    /**
     * Base URL that every request builder joins to endUrl with a slash: endUrl "fs/list" becomes
     * host + "/fs/list". endUrl should therefore not start with a slash, or the path gets a double
     * slash.
     */
    private static String host = "";


    static {
        // Copied once when the class loads, before any builder can use it.
        host = com.iflytek.sparkdoc.core.constants.UrlBSHost.URL_HOST;
    }

    /**
     * Serializes any object, such as a map built here, into the JSON text that getRequestPost,
     * getRequestPut and getRequestDelete take as their body.
     */
    public static String getParams(Object pObject) {
        String params;
        params = GsonUtils.toJson(pObject);

        return params;
    }

    /**
     * Upload and download send the same two keys, objectId and fid.
     */
    public static Map getCsspUploadFile(String objectId, String fid) {
        Map<String, Object> map = new HashMap<>();
        map.put("objectId", objectId);
        map.put("fid", fid);
        return map;
    }

    public static Map getCsspDownloadFile(String objectId, String fid) {
        Map<String, Object> map = new HashMap<>();
        map.put("objectId", objectId);
        map.put("fid", fid);
        return map;
    }

    /**
     * The source is identified by object id alone, the target by both desObjectId and desFid.
     */
    public static Map getCsspCopyFile(String sourceObjectId, String desObjectId, String desFid) {
        Map<String, Object> map = new HashMap<>();
        map.put("sourceObjectId", sourceObjectId);
        map.put("desObjectId", desObjectId);
        map.put("desFid", desFid);
        return map;
    }


    /**
     * 修改协作者
     * @param appUserIdList 用户ID列表
     * @param fid           文档ID
     * @param role          协作者权限角色编码
     * @return
     */
    public static Map getCollaboratorsUpdate(String[] appUserIdList, String fid, String role, String inviterAppUserId) {
        // The id array is stored as is; Gson writes it as a JSON array when the map is serialized.
        Map<String, Object> map = new HashMap<>();
        map.put("appUserIdList", appUserIdList);
        map.put("fid", fid);
        map.put("role", role);
        map.put("inviterAppUserId", inviterAppUserId);
        return map;
    }

    /**
     * 批量删除协作者
     * @param appUserIdList 用户ID列表
     * @param fid           文档ID
     * @return
     */
    public static Map getCollaboratorsDelete(String[] appUserIdList, String fid) {
        Map<String, Object> map = new HashMap<>();
        map.put("appUserIdList", appUserIdList);
        map.put("fid", fid);
        return map;
    }

    /**
     * 添加协作者
     * @param appUserIdList 用户ID列表
     * @param fid           文档ID
     * @param role          协作者权限角色编码
     * @return
     */
    public static Map getCollaboratorsAdd(String[] appUserIdList, String fid, String role) {
        Map<String, Object> map = new HashMap<>();
        map.put("appUserIdList", appUserIdList);
        map.put("fid", fid);
        map.put("role", role);
        return map;
    }

    /**
     * 查询文集协作者信息
     *
     * @param fid 文档id
     * @param uid
     * @return
     */
    public static Map getCollaboratorsQuery(String fid , String uid) {
        Map<String, Object> map = new HashMap<>();
        map.put("fid", fid);
        map.put("uid", uid);
        return map;
    }

    /**
     * 文件详情
     * @param fid           文档id
     * @return
     */
    public static Map getFileDetail(String fid) {
        Map<String, Object> map = new HashMap<>();
        map.put("fid", fid);
        return map;
    }

    /**
     * @param tab 类型
     */
    public static Map getDesktopList(String tab) {
        Map<String, Object> map = new HashMap<>();
        map.put("tab", tab);
        return map;
    }


    /**
     * 提及人员查询
     *
     * @param fid
     * @param keyword 提及名字
     */
    public static Map mentionUserAndFs(String fid, String keyword) {
        Map<String, Object> map = new HashMap<>();
        map.put("fid", fid);
        map.put("keyword", keyword);
        return map;
    }

    /**
     * 历史记录
     *
     * @param fid
     * @return
     */
    public static Map historyList(String fid, long timestamp) {
        Map<String, Object> map = new HashMap<>();
        map.put("fid", fid);
        map.put("timestamp", timestamp);
        return map;
    }

    /**
     * 新建批注
     *
     * @param fid
     * @param replyId
     * @return
     */
    public static Map annotationCreateNew(String fid, String annotationGid, JsonArray ops, String replyId) {
        Map<String, Object> map = new HashMap<>();
        map.put("fid", fid);
        map.put("annotationGid", annotationGid);
        // An empty replyId leaves the key out instead of sending an empty value.
        if (!StringUtils.isEmpty(replyId)) {
            map.put("replyId", replyId);
        }
        map.put("ops", ops);
        return map;
    }

    /**
     * 获取批注
     *
     * @param fid
     * @param idList
     * @return
     */
    public static Map annotationQuery(String fid, List<String> idList) {
        Map<String, Object> map = new HashMap<>();
        map.put("fid", fid);
        // A null or empty idList leaves the key out entirely.
        if (idList != null && idList.size() > 0)
            map.put("idList", idList);
        return map;
    }

    /**
     * 新建文件夹
     *
     * @return
     */
    public static Map getCreateDocFolder(VoFolderCreate vo) {
        Map<String, Object> map = new HashMap<>();
        // All three fields are read straight from vo, so vo must not be null.
        map.put("parentFid", vo.parentFid);
        map.put("name", vo.name);
        map.put("spaceType", vo.spaceType);
        return map;
    }

    /**
     * 新建文档
     *
     * @return
     */
    public static Map getCreateDoc(VoDocCreate vo) {
        Map<String, Object> map = new HashMap<>();
        map.put("parentFid", vo.parentFid);
        // docType is left out when empty, while parentFid and spaceType are always sent.
        if (!StringUtils.isEmpty(vo.docType))
            map.put("docType", vo.docType);

        /*
         * 有 suffix 时按导入文件创建，sourceType 2=导入
         * */
        if (!StringUtils.isEmpty(vo.suffix)) {
            map.put("suffix", vo.suffix);
            map.put("sourceType", 2);
        }

        map.put("spaceType", vo.spaceType);
        return map;
    }

    /**
     * 新建表格
     *
     * @return
     */
    public static Map getCreateSheet() {
        Map<String, Object> map = new HashMap<>();
        // Always a sheet in the root with space type 1. parentFid is the string "0" here, but
        // setContent sends the number 0, so the JSON has a quoted "0" in one and an unquoted 0 in
        // the other.
        map.put("parentFid", "0");
        map.put("docType", "sheet");
        map.put("spaceType", 1);
        return map;
    }

    /**
     * 获取文集列表
     *
     * @param parentFid
     * @param tab
     * @param spaceType
     * @return
     */
    public static Map getFileList(String parentFid, int tab, int spaceType) {
        Map<String, Object> map = new HashMap<>();
        map.put("parentFid", parentFid);
        // tab is an int here but a String in getDesktopList, so the two serialize as a number and
        // as text.
        map.put("tab", tab);
        map.put("spaceType", spaceType);
        return map;
    }

    /**
     * 获取个人文档列表
     *
     * @param pageNum  定位第几页
     * @param pageSize 每页数量
     * @param orderBy  排序
     * @param folderUp 文件夹是否靠上
     */
    public static Map getFileCreateList(int pageNum, int pageSize, int orderBy, boolean folderUp) {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        map.put("orderBy", orderBy);
        map.put("folderUp", folderUp);
        // fsListQueryType and iOwn are always an empty string and false; only paging, order and
        // folder placement vary.
        map.put("fsListQueryType", "");
        map.put("iOwn", false);
        return map;
    }

    /**
     * 离线接口参数
     *
     * @param data
     * @param cover 强制覆盖
     * @return
     */
    public static Map getOfflineData(VoFsItemOffline data, boolean cover) {
        Map<String, Object> map = new HashMap<>();
        // Copies each field of the offline item under the key of the same name, plus the caller's
        // cover flag.
        map.put("fid", data.getFid());
        map.put("parentFid", data.getParentFid());
        map.put("docType", data.getDocType());
        map.put("spaceType", data.getSpaceType());
        map.put("name", data.getName());
        map.put("ops", data.getOps());
        map.put("cover", cover);
        return map;
    }


    /**
     * 编辑并保存接口
     *
     * @param fid
     * @param ops
     * @return
     */
    public static Map setContent(String fid, String[] ops) {
        Map<String, Object> map = new HashMap<>();
        // An existing document is addressed by fid alone, and parentFid and name are sent only
        // when fid is empty.
        if (!StringUtils.isEmpty(fid)) {
            map.put("fid", fid);
        } else {
            // Only a new note is placed in the root with the constant name.
            map.put("parentFid", 0);
            map.put("name", "nihao");
        }
        // The remaining fields are fixed, so saved content is always a note.
        map.put("docType", "note");
        map.put("spaceType", 1);
        map.put("ops", ops);
        map.put("cover", false);
        return map;
    }

    /**
     * 获取文档内容
     *
     * @param fid
     * @return
     */
    public static Map getContent(String fid) {
        Map<String, Object> map = new HashMap<>();
        map.put("fid", fid);
        // plain is always false for every content fetch.
        map.put("plain", false);
        return map;
    }

    /**
     * 重命名
     *
     * @param name
     * @return
     */
    public static Map putRename(String fid, String name) {
        Map<String, Object> map = new HashMap<>();
        map.put("fid", fid);
        map.put("name", name);
        return map;
    }


    /**
     * 用户信息
     *
     * @param login
     * @param code      认证code
     * @param from
     * @param loginType
     * @param eeUid     EE uid
     * @return
     */
    public static Map getUserInfo(String login, String code, String from, String loginType, String eeUid) {
        Map<String, Object> map = new HashMap<>();
        map.put("login", login);
        map.put("code", code);
        map.put("from", from);
        map.put("loginType", loginType);
        map.put("eeUid", eeUid);
        return map;
    }

    public static Map<String, Object> getDirectHead() {
        String token = UserManager.get().getAccessToken();
        Map<String, Object> map = new HashMap<>();
        // A null token becomes an empty value. The request builders turn values into text with +
        // "", so a null would otherwise go out as the text null.
        token = StringUtils.isEmpty(token) ? "" : token;
        // 请求头部Authorization字段填入access token
        map.put("Authorization", token);
        map.put("param", NetUtils.getCommonClient());
        // This header is appended next to the "connection: Keep-Alive" header from getBaseBuild,
        // because addHeader adds a value rather than replacing one.
        map.put("Connection", "close");
        map.put("Content-Type", "application/json;charset=UTF-8");
        return map;
    }

    /**
     * 刷新accessToken
     *
     * @param refreshToken
     * @return
     */
    public static Map<String, Object> getRefreshToken(String refreshToken) {
        Map<String, Object> map = new HashMap<>();
        map.put("refreshToken", refreshToken);
        // from is fixed for this client, and only the refresh token varies.
        map.put("from", "IFLYNOTE_Android");
        return map;
    }


    /**
     * 导出开始
     *
     * @param fid            文件ID
     * @param format         导出格式
     * @param withAnnotation 是否包含批注
     * @return
     */
    public static Map getExportStart(String fid, int format, boolean withAnnotation) {
        Map<String, Object> map = new HashMap<>();
        map.put("fid", fid);
        // The format code is sent under the key exportType.
        map.put("exportType", format);
        map.put("withAnnotation", withAnnotation);
        return map;
    }

    /**
     * 导出结果
     *
     * @param fid
     * @param requestId
     * @return
     */
    public static Map getExportResult(String fid, String requestId) {
        Map<String, Object> map = new HashMap<>();
        map.put("fid", fid);
        // The id goes out as exportRequestId, while getImportResult keeps the key requestId.
        map.put("exportRequestId", requestId);
        return map;
    }


    /**
     * 导入开始
     *
     * @param parentFid
     * @param file      导入的文件
     * @return
     */
    public static Map getImportStart(String parentFid, File file) {
        Map<String, Object> map = new HashMap<>();
        map.put("parentFid", parentFid);
        // The map holds the File object itself, not its contents or its path.
        map.put("file", file);
        return map;
    }


    /**
     * 导入结果
     *
     * @param requestId
     * @return
     */
    public static Map getImportResult(String requestId) {
        Map<String, Object> map = new HashMap<>();
        map.put("requestId", requestId);
        return map;
    }

    /**
     * getRequestPost 封装 请求头
     *
     * @param endUrl
     * @param json
     * @param headMap
     * @return
     */
    public static Request getRequestPost(String endUrl, String json, Map<String, Object> headMap) {
        // This media type has no charset, unlike the PUT and DELETE builders.
        MediaType JSON = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(JSON, json);
        Request.Builder request = getBaseBuild()
                .url(host + "/" + endUrl)
                .post(body);
        if (headMap != null && headMap.size() > 0) {
            // Values are turned into text with + "", so a null value becomes the header text null.
            // These headers are added after the base headers, not in place of them.
            for (String key : headMap.keySet()) {
                request.addHeader(key, headMap.get(key) + "");
            }
            // The caller's map is emptied after copying, so one map cannot supply headers to a
            // second request; each call needs a freshly filled map.
            headMap.clear();
        }
        return request.build();
    }


    public static Request getRequestPut(String endUrl, String json, Map<String, Object> headMap) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request.Builder request = getBaseBuild()
                .url(host +"/" + endUrl)
                .put(body);
        if (headMap != null && headMap.size() > 0) {
            for (String key : headMap.keySet()) {
                request.addHeader(key, headMap.get(key) + "");
            }
            headMap.clear();
        }
        return request.build();
    }

    /**
     * getRequestDelete 封装 请求头
     *
     * @param endUrl
     * @param json
     * @param headMap
     * @return
     */
    public static Request getRequestDelete(String endUrl, String json, Map<String, Object> headMap) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // A null json sends an empty form body; otherwise a JSON body replaces it.
        RequestBody body = new FormBody.Builder().build();
        if (null != json)
            body = RequestBody.create(JSON, json);
        Request.Builder request = getBaseBuild()
                .url(host + "/" + endUrl)
                .delete(body);
        if (headMap != null && headMap.size() > 0) {
            for (String key : headMap.keySet()) {
                request.addHeader(key, headMap.get(key) + "");
            }
            headMap.clear();
        }
        return request.build();
    }

    /**
     * Same header handling as getRequestPost, but the caller supplies the finished body and its
     * content type.
     */
    public static Request getRequestPostFile(String endUrl, RequestBody body, Map<String, Object> headMap) {
        Request.Builder request = getBaseBuild()
                .url(host + "/" + endUrl)
                .post(body);
        if (headMap != null && headMap.size() > 0) {
            for (String key : headMap.keySet()) {
                request.addHeader(key, headMap.get(key) + "");
            }
            headMap.clear();
        }

        return request.build();
    }


    /**
     * getRequestGet 封装 请求头
     *
     * @param endUrl
     * @param params
     * @param headMap
     * @return
     */
    public static Request getRequestGet(String endUrl, Map<String, Object> params, Map<String, Object> headMap) {

        Request.Builder requestBuild = getBaseBuild()
                .addHeader("Content-Type", "application/json; charset=utf-8");

        // HttpUrl.parse returns null when host plus endUrl is not a valid http or https URL, so
        // that text must parse before newBuilder is called.
        HttpUrl.Builder httpBuild = HttpUrl.parse(host + "/" + endUrl).newBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                // Each entry becomes an encoded query parameter in HashMap iteration order. Values
                // go through + "", so fid 12 and tab "a" give fid=12 and tab=a, while a null turns
                // into the text null and an array into its default toString.
                httpBuild.addQueryParameter(key, params.get(key) + "");
            }
        }
        requestBuild.url(httpBuild.build()).get();

        if (headMap != null && headMap.size() > 0) {
            for (String key : headMap.keySet()) {
                requestBuild.addHeader(key, headMap.get(key) + "");
            }
            // As in the other builders, the caller's header map is emptied here.
            headMap.clear();
        }

        return requestBuild.build();
    }


    /**
     * Every request starts with these three headers. headMap entries are appended, so an entry
     * with the same name adds a second value instead of replacing this one.
     */
    private static Request.Builder getBaseBuild() {
        return new Request.Builder()
                .addHeader("accept", "*/*")
                .addHeader("connection", "Keep-Alive")
                .addHeader("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
    }
}
