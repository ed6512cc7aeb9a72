/*
 * A notification record built from one of two JSON shapes. The JSON constructor reads an org.json
 * object with id/content/priority/duration keys, and parseResponseJson reads a Gson object with
 * noticeid/text/duration/priority/tag keys and marks the result as a server notice. toJson writes
 * back only id and content, so a round trip through the JSON constructor loses priority, delay,
 * tag and param.
 */
package com.iflytek.sparkdoc.core.constants.model;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice {
    public static final String ID = "id";
    public static final String DURATION = "duration";
    public static final String PRIORITY = "priority";
    public static final String CONTENT = "content";

    /**
     * Keys read by parseResponseJson. Two of them differ from the plain keys above ("noticeid" for
     * id, "text" for content), while priority and duration share their names.
     */
    public static final String NB_PRIORITY = "priority";
    public static final String NB_TEXT = "text";
    public static final String NB_ID = "noticeid";
    public static final String NB_DELAY = "delay";
    public static final String NB_DURATION = "duration";
    public static final String NB_ACTION = "action";
    public static final String NB_SKIN = "skin";
    public static final String NB_TAG = "tag";

    /**
     * 优先级
     */
    public static final int DEFAULT_PRIORITY = 100;//默认
    public static final int PRI_FLOW_LITTLE = 102;// 用户流量少
    public static final int PRI_FLOW_NOT_ENGOUGH = 103;// 流量不足
    public static final int PRI_MEMBER_EXPER = 101; // 会员体验
    public static final int TYPE_SERVER = 1;
    public static final int TYPE_PUSH = 2;

    public String id = ""; // 消息id
    public int priority = 100; // 消息优先级
    public int delayTime = 0; // 消息等待时长，默认为0.
    public String content; // 消息内容
    public int tag = -1;
    public String param = "";
    public int type = 0;

    public Notice() {
    }

    public Notice(String id, String content) {
    }

    public Notice(String id, int priority, String content, int delayTime) {
        this.id = id;
        this.priority = priority;
        this.content = content;
        this.delayTime = delayTime;
    }

    /**
     * id and content are required. If either is missing, getString throws and the catch only logs,
     * so every field after the failing read keeps its default; a missing content leaves content
     * null, priority 100 and delayTime 0.
     */
    public Notice(JSONObject json) {
        try {
            this.id = json.getString(ID);
            this.content = json.getString(CONTENT);
            this.priority = json.optInt(PRIORITY, DEFAULT_PRIORITY);
            this.delayTime = json.optInt(DURATION, 0);
            // optInt returns 0 for a missing tag, not the field's initial -1, and a missing action
            // gives an empty param.
            this.tag = json.optInt("tag");
            this.param = json.optString(NB_ACTION);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every key but action is read unconditionally, so each must be present with a value that
     * converts to the requested type. type is always set to TYPE_SERVER.
     */
    public static Notice parseResponseJson(JsonObject jsonObject) {
        Notice notice = new Notice();
        notice.id = jsonObject.get(NB_ID).getAsString();
        notice.delayTime = jsonObject.get(NB_DURATION).getAsInt();
        notice.priority = jsonObject.get(NB_PRIORITY).getAsInt();
        notice.content = jsonObject.get(NB_TEXT).getAsString();
        notice.tag = jsonObject.get(NB_TAG).getAsInt();
        if (jsonObject.has(NB_ACTION))
            notice.param = jsonObject.get(NB_ACTION).getAsString();

        notice.type = TYPE_SERVER;
        return notice;
    }

    /**
     * Errors from put are only logged. A Notice rebuilt from this output gets priority 100,
     * delayTime 0, tag 0 and an empty param.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(ID, id);
            json.put(CONTENT, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
