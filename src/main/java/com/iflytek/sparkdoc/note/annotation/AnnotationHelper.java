/*
 * Turns annotation data into display text and keeps the editor page's annotation marks in step
 * with the loaded annotations. getRootContent and getReplyContent pull an ops list out of an
 * annotation's JSON content and pass it to spliceFormatInsertContent. That method appends plain
 * inserts as text and draws mention blocks as an icon followed by a green label.
 * refreshWebViewAnnotations stores the gid list produced by getValidAnnotationGidList in a shared
 * static list and sends per-gid counts to the page; isEmptyAnnotations reads that same list, so it
 * reflects only the latest refresh.
 */
package com.iflytek.sparkdoc.note.annotation;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.alibaba.fastjson2.JSON;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.sdk.IFlyDocSDK.model.annotation.Annotation;
import app.util.JsonUtils;
import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.note.mention.ClickableMentionSpan;
import app.util.ToastUtils;

import com.just.agentweb.JsAccessEntrace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnotationHelper {

    private static final String KEY_ANNOTATION_GID = "annotationGid";
    private static final String KEY_COUNT = "count";
    public static final String KEY_INSERT = "insert";
    public static final String KEY_MENTION_BLOCK = "mention-block";
    public static final String KEY_DENOTATION_CHAR = "denotationChar";
    public static final String KEY_TYPE = "type";
    private static final String TAG = AnnotationHelper.class.getSimpleName();

    /**
     * Process-wide list, cleared and refilled by each refreshWebViewAnnotations call and read only
     * by isEmptyAnnotations; it stays empty until the first refresh.
     */
    private static List<String> sValidAnnotationGidList = new ArrayList<>();

    /**
     * Maps a mention or attachment type to its icon: four named mention types, then "storage-2"
     * through "storage-12", with any other value, null included, falling back to the unknown icon.
     * Bounds are set to the intrinsic size because a new drawable has zero bounds, and the
     * ImageSpan sizes itself from them.
     */
    private static Drawable getMentionBlockDrawable(String type) {
        Drawable drawable;
        if ("user".equals(type)) {
            drawable = ResourceUtils.getDrawable(R.drawable.ic_mention_user);
        } else if ("note".equals(type)) {
            drawable = ResourceUtils.getDrawable(R.drawable.ic_mention_note);
        } else if ("shorthand".equals(type)) {
            drawable = ResourceUtils.getDrawable(R.drawable.ic_mention_shorthand);
        } else if ("sheet".equals(type)) {
            drawable = ResourceUtils.getDrawable(R.drawable.ic_mention_sheet);
        } else if (getOSSAnnotationType(2).equals(type)) {
            drawable = ResourceUtils.getDrawable(R.drawable.ic_annotation_pic);
        } else if (getOSSAnnotationType(3).equals(type)) {
            drawable = ResourceUtils.getDrawable(R.drawable.ic_annotation_audio);
        } else if (getOSSAnnotationType(4).equals(type)) {
            drawable = ResourceUtils.getDrawable(R.drawable.ic_annotation_video);
        } else if (getOSSAnnotationType(5).equals(type)) {
            drawable = ResourceUtils.getDrawable(R.drawable.ic_annotation_pdf);
        } else if (getOSSAnnotationType(6).equals(type)) {
            drawable = ResourceUtils.getDrawable(R.drawable.ic_annotation_compressed_file);
        } else if (getOSSAnnotationType(7).equals(type)) {
            drawable = ResourceUtils.getDrawable(R.drawable.ic_annotation_word);
        } else if (getOSSAnnotationType(8).equals(type)) {
            drawable = ResourceUtils.getDrawable(R.drawable.ic_annotation_ppt);
        } else if (getOSSAnnotationType(9).equals(type)) {
            drawable = ResourceUtils.getDrawable(R.drawable.ic_annotation_excel);
        } else if (getOSSAnnotationType(10).equals(type)) {
            drawable = ResourceUtils.getDrawable(R.drawable.ic_annotation_txt);
        } else if (getOSSAnnotationType(11).equals(type)) {
            drawable = ResourceUtils.getDrawable(R.drawable.ic_annotation_xmind);
        } else if (getOSSAnnotationType(12).equals(type)) {
            drawable = ResourceUtils.getDrawable(R.drawable.ic_annotation_markdown);
        } else {
            drawable = ResourceUtils.getDrawable(R.drawable.ic_mention_unknow);
        }
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * Builds the type string for stored attachments; for example, 2 gives "storage-2", which
     * getMentionBlockDrawable maps to the picture icon.
     */
    public static String getOSSAnnotationType(int OSS_ANNOTATION_TYPE) {
        return "storage-" + OSS_ANNOTATION_TYPE;
    }

    /**
     * The content is parsed as a JSON object and its ops value is re-read by Gson into a list; if
     * parsing throws JSONException, the annotation's existing ops are used. A non-empty parsed
     * list overwrites annotation.ops, so the argument is modified. With ops, the result is "回复"
     * plus replyUsername and ": " in green, followed by the formatted ops; without ops, it is the
     * raw content, or "" if that is null.
     */
    public static CharSequence getReplyContent(Annotation annotation) {
        LogUtil.d(TAG, "getReplyContent: " + annotation);

        if (annotation == null) {
            return "";
        }

        List<Object> ops;
        try {
            JSONObject jsonObject = new JSONObject(annotation.content);
            String opsJsonStr = jsonObject.getString("ops");
            ops = GsonUtils.fromJson(opsJsonStr, List.class);
        } catch (JSONException e) {
            e.printStackTrace();
            ops = annotation.ops;
        }

        if (ops != null && ops.size() > 0) {
            annotation.ops = ops;
        }

        if (annotation.ops != null && !annotation.ops.isEmpty()) {
            String prefix = "回复";
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(prefix);
            // start is taken after the prefix so only the name and colon are colored; for example,
            // name "Li" gives a green span from 2 to 6 over "Li: ".
            int start = spannableStringBuilder.length();
            spannableStringBuilder.append(annotation.replyUsername + ": ");
            int end = spannableStringBuilder.length();
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(ColorUtils.getColor(R.color.font_color_primary_green)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spliceFormatInsertContent(spannableStringBuilder, annotation);
        } else {
            return annotation.content != null ? annotation.content : "";
        }
    }

    /**
     * Same ops extraction as getReplyContent, including overwriting annotation.ops with a
     * non-empty parsed list, but formatting starts from an empty builder with no reply prefix.
     */
    public static CharSequence getRootContent(Annotation annotation) {
        if (annotation == null) {
            return "";
        }

        List<Object> ops;
        try {
            JSONObject jsonObject = new JSONObject(annotation.content);
            String opsJsonStr = jsonObject.getString("ops");
            ops = GsonUtils.fromJson(opsJsonStr, List.class);
        } catch (JSONException e) {
            LogUtil.d(TAG, "getRootContent" + e.getMessage());
            ops = annotation.ops;
        }

        if (ops != null && ops.size() > 0) {
            annotation.ops = ops;
        }

        if (annotation.ops != null && !annotation.ops.isEmpty()) {
            return spliceFormatInsertContent(new SpannableStringBuilder(), annotation);
        } else {
            return annotation.content != null ? annotation.content : "";
        }
    }

    /**
     * Keeps each gid from the JSON list that equals, as a string, some annotation's annotationGid,
     * in the JSON's order. The break stops after the first match, so each JSON entry is added at
     * most once, but a gid repeated in the JSON is repeated in the result. A null parse gives an
     * empty list.
     */
    public static List<String> getValidAnnotationGidList(String annotationGidListJson, List<Annotation> annotationList) {
        List<String> validGidList = new ArrayList<>();
        List gidList = GsonUtils.fromJson(annotationGidListJson, List.class);

        LogUtil.d(TAG, "getValidAnnotationGidList--> annotationGidListJson: " + annotationGidListJson + ", jsAnnotationGidList: " + gidList);

        if (gidList != null) {
            for (Object gid : gidList) {
                for (int i = 0; i < annotationList.size(); i++) {
                    if (TextUtils.equals("" + gid, annotationList.get(i).annotationGid)) {
                        validGidList.add("" + gid);
                        break;
                    }
                }
            }
        }
        return validGidList;
    }

    public static boolean isEmptyAnnotations() {
        return sValidAnnotationGidList == null || sValidAnnotationGidList.isEmpty();
    }

    /**
     * content is a JSON object whose "content" field is read as a string, normalized through
     * fastjson2 and parsed for its ops array. The result is blank for a missing content field, for
     * no or empty ops, or for exactly one op that is not an object or whose insert is "\n". Two or
     * more ops always count as non-empty; for example, a content field of
     * {"ops":[{"insert":"\n"}]} gives true and {"ops":[{"insert":"a\n"}]} gives false.
     */
    public static boolean isEmptyOps(String content) {
        if (TextUtils.isEmpty(content)) {
            return true;
        }
        String contentStr = JsonUtils.getString(content, "content");
        if (contentStr == null) {
            return true;
        }
        String normalizedContentStr = JSON.toJSONString(JSON.parse(contentStr));
        LogUtil.d(TAG, "isEmptyOps content: " + contentStr);
        com.alibaba.fastjson2.JSONObject jsonObject = JSON.parseObject(normalizedContentStr);
        com.alibaba.fastjson2.JSONArray array = jsonObject.getJSONArray("ops");
        if (array != null && !array.isEmpty()) {
            if (array.size() == 1) {
                Object insertObject = array.get(0);
                String partInsertContentStr = JSON.toJSONString(insertObject);
                JsonElement partInsertJsonElement = GsonUtils.fromJson(partInsertContentStr, JsonElement.class);
                if (partInsertJsonElement != null && partInsertJsonElement.isJsonObject()) {
                    JsonElement partInsertContent = partInsertJsonElement.getAsJsonObject().get(KEY_INSERT);
                    // An object insert (for example a mention) or a missing insert is not read as
                    // text, so the op does not count as empty.
                    String partInsertStr = partInsertContent != null && partInsertContent.isJsonPrimitive()
                            ? partInsertContent.getAsString() : null;
                    LogUtil.d(TAG, "isEmptyOps insert: " + partInsertStr);
                    // Only an exact "\n" matches; " \n" or "\n\n" make the content non-empty.
                    if (TextUtils.equals("\n", partInsertStr)) {
                        return true;
                    }
                } else {
                    // A lone op that Gson cannot read as an object, such as a bare string, also
                    // counts as empty.
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Nothing is stored or sent when either list is null. For each gid, annotations are split into
     * roots, which have an empty rootId, and replies. The count is the roots plus every reply
     * whose rootId equals one of those roots' ids, so replies whose root is absent under that gid
     * are left out. For example, roots A and B with replies a1→A and x→Z count 3.
     */
    public static void refreshWebViewAnnotations(JsAccessEntrace jsAccessEntrance, List<String> validGidList, List<Annotation> annotations) {
        if (validGidList == null || annotations == null) {
            return;
        }

        sValidAnnotationGidList.clear();
        sValidAnnotationGidList.addAll(validGidList);

        List<Map<String, String>> countUseList = new ArrayList<>();
        Comparator<Annotation> comparator = new Comparator<Annotation>() {
            @Override
            public int compare(Annotation sourceAnnotation, Annotation targetAnnotation) {
                return Long.compare(sourceAnnotation.createTime, targetAnnotation.createTime);
            }
        };

        for (String gid : validGidList) {
            Map<String, String> countInfoMap = new HashMap<>();

            List<Annotation> countAnnotationList = new ArrayList<>();

            List<Annotation> parentList = new ArrayList<>();
            List<Annotation> childList = new ArrayList<>();

            for (Annotation annotationItem : annotations) {
                if (TextUtils.equals(gid, annotationItem.annotationGid)) {
                    if (TextUtils.isEmpty(annotationItem.rootId)) {
                        parentList.add(annotationItem);
                    } else {
                        childList.add(annotationItem);
                    }
                }
            }

            // Sorting by createTime, oldest first, orders only countAnnotationList, and only its
            // size reaches the page, so the order never changes the count.
            Collections.sort(parentList, comparator);
            Collections.sort(childList, comparator);

            for (Annotation parentAnnotation : parentList) {
                countAnnotationList.add(parentAnnotation);
                for (Annotation childAnnotation : childList) {
                    if (TextUtils.equals(parentAnnotation.id, childAnnotation.rootId)) {
                        countAnnotationList.add(childAnnotation);
                    }
                }
            }

            countInfoMap.put(KEY_COUNT, String.valueOf(countAnnotationList.size()));
            countInfoMap.put(KEY_ANNOTATION_GID, gid);
            countUseList.add(countInfoMap);
        }

        // Serializes to an array of objects with string values, such as "count":"3" and
        // "annotationGid":"g1", which is passed as the quoted argument of
        // handler.loadAnnotationMark.
        String json = GsonUtils.getGson().toJson(countUseList);
        LogUtil.d(TAG, "refreshWebViewAnnotations json:" + json);
        jsAccessEntrance.callJs(StringUtils.getJS("handler.loadAnnotationMark('%s');", json));
    }

    private static SpannableStringBuilder spliceFormatInsertContent(SpannableStringBuilder spannableStringBuilder, Annotation annotation) {
        for (int index = 0; index < annotation.ops.size(); index++) {

            final boolean lastInsertContent = index == annotation.ops.size() - 1;

            final String insertContent = GsonUtils.toJson(annotation.ops.get(index));
            JsonElement jsonElement = GsonUtils.fromJson(insertContent, JsonElement.class);
            LogUtil.d(TAG, "jsonElement: " + jsonElement);

            if (jsonElement != null && jsonElement.isJsonObject()) {
                JsonElement insertElement = jsonElement.getAsJsonObject().get(KEY_INSERT);
                if (insertElement != null) {
                    if (insertElement.isJsonObject()) {
                        JsonObject insertJsonObject = insertElement.getAsJsonObject();
                        if (insertJsonObject != null) {
                            JsonElement mentionUserElement = insertJsonObject.get(KEY_MENTION_BLOCK);
                            if (mentionUserElement != null && mentionUserElement.isJsonObject()) {
                                final JsonObject mentionUserJsonObject = mentionUserElement.getAsJsonObject();
                                if (mentionUserJsonObject.has(KEY_DENOTATION_CHAR)) {
                                    String denotationChar = mentionUserJsonObject.get(KEY_DENOTATION_CHAR).getAsString();
                                    JsonElement typeElement = mentionUserJsonObject.get(KEY_TYPE);
                                    if (!TextUtils.isEmpty(denotationChar)) {
                                        String noteType;
                                        if (typeElement != null) {
                                            noteType = typeElement.getAsString();
                                        } else {
                                            // An untyped mention is treated as a user mention,
                                            // which also picks the user icon.
                                            noteType = "user";
                                        }
                                        // The "-" is the character the icon span covers, and the
                                        // space before it separates the mention from earlier text.
                                        spannableStringBuilder.append(" -");
                                        int spacePosition = -1;
                                        int mentionStart = spannableStringBuilder.length();
                                        // Only untyped mentions lose their first "@", so "@Li"
                                        // shows as "Li"; typed ones keep denotationChar as it is.
                                        if (typeElement == null && !TextUtils.isEmpty(denotationChar) && denotationChar.startsWith("@")) {
                                            spannableStringBuilder.append(denotationChar.replaceFirst("@", ""));
                                        } else {
                                            spannableStringBuilder.append(denotationChar);
                                        }
                                        int mentionEnd = spannableStringBuilder.length();
                                        spannableStringBuilder.setSpan(
                                                new ForegroundColorSpan(ColorUtils.getColor(R.color.font_color_primary_green)), mentionStart,
                                                mentionEnd,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                        // The trailing space separates the mention from the next
                                        // insert and lies outside both the green span and the
                                        // click span.
                                        spannableStringBuilder.append(" ");
                                        // the icon replaces the "-" placed just before the mention text
                                        Drawable imageDrawable = getMentionBlockDrawable(noteType);
                                        spannableStringBuilder.setSpan(new ImageSpan(imageDrawable, ImageSpan.ALIGN_CENTER), mentionStart + spacePosition, mentionStart,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                        // The click span runs from the "-" at mentionStart - 1 to
                                        // mentionEnd, covering the icon and the label; a click
                                        // logs the mention object and shows a toast.
                                        spannableStringBuilder.setSpan(new ClickableMentionSpan() {
                                            @Override
                                            public void onClick(View view) {
                                                LogUtil.d(AnnotationHelper.getTag(), "mentionUserJsonObject:" + mentionUserJsonObject);
                                                ToastUtils.show("@点击了");
                                            }
                                        }, mentionStart + spacePosition, mentionEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    } else {
                                        LogUtil.d(TAG, "denotatioonChar is empty");
                                    }
                                } else {
                                    LogUtil.d(TAG, "mentionUserJsonObject is null");
                                }
                            } else {
                                LogUtil.d(TAG, "mentionJsonElement is null");
                            }
                        } else {
                            LogUtil.d(TAG, "mentionJsonObject is null");
                        }

                    } else {
                        String partContent = insertElement.getAsString();
                        if (lastInsertContent) {
                            boolean ignoreInsertContent = TextUtils.isEmpty(partContent) || TextUtils.equals("\n", partContent);
                            if (ignoreInsertContent) {
                                LogUtil.d(TAG, "last insert  ignore");
                            } else {
                                // Only one newline is removed, so "ok\n\n" becomes "ok\n".
                                if (partContent.endsWith("\n")) {
                                    spannableStringBuilder.append(partContent.substring(0, partContent.length() - 1));
                                } else {
                                    spannableStringBuilder.append(partContent);
                                }
                            }
                        } else {
                            spannableStringBuilder.append(partContent);
                        }
                    }
                }
            }
        }

        return spannableStringBuilder;
    }

    public static String getTag() {
        return TAG;
    }
}
