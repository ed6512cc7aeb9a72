/*
 * Carries the named inputs for a content-generation request as public fields, one per element a
 * request can fill. toString returns the JSON from HttpRequestUtils.toJsonString. copy parses that
 * JSON into a new instance, and toMap parses it into a key-value map. getRealStr turns placeholder
 * answers into an empty string.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import android.text.TextUtils;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import app.util.HttpRequestUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringUtils;

public class ExtraParams extends BaseVo {
  public Integer creationType;
  public String scene;
  public String conclusion;
  /**
   * Named with a leading underscore because abstract is a reserved word in Java.
   */
  public String _abstract;
  public String deepId;
  public String delivery;
  public String intiator;
  public String participant;
  public String article;
  public String content;
  public String review;
  public String implementationStep;
  public String requirements;
  public String speakBackground;
  public String speakIdentity;
  public String totalRequirement;
  public String workContent;
  public String invitee;
  public String venue;
  public String articleType;
  public String date;
  public String time;
  public String theme;
  public String describe;
  public String appointment;
  public String nameList;

  public String organization;
  public String title;//标题
  public String place;
  public String unit;
  public String material;
  public String contact;

  public String background;
  public String reason;
  public String reasonAnalysis;
  public String statusAnalysis;
  public String challenge;
  public String cycle;
  public String reflection;
  public String arrangement;
  public String researchMethod;
  public String researchSignificance;
  public String measureSuggestion;
  public String experienceReference;
  public String text;
  public String performance;
  public String instruction;
  public String listenRole;
  public String outline;
  public String contentArticle;
  public String structureArticle;
  public String objective;
  public String polishContent;
  public String option;
  public String measure;
  public String task;

  public String contentElement;

  public String measures;

  public String fromRole;
  public String toRole;
  public String think;
  public String workInitiative;
  public String workRequirement;
  public String future;

  public String quote;
  public String plan;

  public String objectId;

  /**
   * Returns "" for null or empty input, for an exact match of "null" or any of the listed no-value
   * words, and for any text that contains the date-and-time phrase. Any other text is returned as
   * it is.
   */
  public static String getRealStr(String reason) {
    if (StringUtils.isEmpty(reason) || TextUtils.equals(reason, "无")
        || TextUtils.equals(reason, "不明")
        || TextUtils.equals(reason, "null")
        || reason.contains("具体日期和时间")
        || TextUtils.equals(reason, "未明确")
        || TextUtils.equals(reason, "不明确")
        || TextUtils.equals(reason, "无法确定")) {
      return "";
    }
    return reason;
  }

  /**
   * Copies by a JSON round trip, so the new instance shares no mutable state with this one.
   */
  public ExtraParams copy() {
    String jsonString = HttpRequestUtils.toJsonString(this);
    ExtraParams extraParams = HttpRequestUtils.fromJson(jsonString, ExtraParams.class);
    return extraParams;
  }

  /**
   * Each top-level key of toString's JSON becomes a map key, and each value keeps its JSON type,
   * such as String or Integer. A JSONException is swallowed, so the method returns whatever
   * entries were added before it, or an empty map.
   */
  public Map<String, Object> toMap() {
    Map<String, Object> map = new HashMap<>();

    try {
      // 使用JSONObject解析此实例变量并保持原始类型
      JSONObject jsonObject = new JSONObject(this.toString());

      // 遍历JSON对象的键并将它们作为键值对添加到Map中
      for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
        String key = iterator.next();
        Object value = jsonObject.get(key);
        map.put(key, value);
      }
    } catch (JSONException e) {
    }

    return map;
  }

  /**
   * toMap and copy both parse this output, so changing the format changes their results.
   */
  @Override
  public String toString() {
    return HttpRequestUtils.toJsonString(this);
  }
}
