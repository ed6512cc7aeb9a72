/*
 * Converts the text of a JSON array of catalogue entries into a list of Catalogue objects with
 * fastjson2.
 */
package com.iflytek.sparkdoc.utils;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.iflytek.sdk.IFlyDocSDK.model.Catalogue;

import java.util.List;

public class JsonParseHelper {

    private static final String TAG = JsonParseHelper.class.getSimpleName();

    public static final String KEY_URL = "url";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_NEED_CACHE_STATUS = "needCacheStatus";
    public static final String KEY_TITLE = "title";
    public static final String KEY_LENGTH = "length";
    public static final String KEY_FOCUS = "focus";
    public static final String KEY_OBJECT_ID = "objectId";
    public static final String KEY_SRC = "src";

    public static final String KEY_F_ID = "fid";
    public static final String KEY_STATE = "state";
    public static final String KEY_U_ID = "uid";


    public static List<Catalogue> getCatalogueList(String contentJsonArr) {
        // The array text is wrapped as the "catalogue" member of an object, read back as a
        // JSONArray and re-serialized for the typed parse. The input must therefore be array text
        // such as "[{...}]".
        String content = "{" + "\"catalogue\":" + contentJsonArr + "}";
        return JSONArray.parseArray(
                JSON.parseObject(content).getJSONArray("catalogue").toJSONString(),
                Catalogue.class);
    }
}
