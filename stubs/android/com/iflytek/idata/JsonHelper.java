/* Stand-in for the analytics collector SDK's record-to-JSON helper (JsonHelper): each record's
 * fields as a JSON object. Only the members the SDK's in-tree code (DataStorage) calls. */
package com.iflytek.idata;

import com.iflytek.idata.entity.BootEntity;
import com.iflytek.idata.entity.CloseEntity;
import com.iflytek.idata.entity.ErrorEntity;
import com.iflytek.idata.entity.EventEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

public final class JsonHelper {

    private JsonHelper() {
    }

    /** The record's public fields; null if one cannot be written. */
    private static JSONObject toJson(Object entity) {
        if (entity == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            for (Field field : entity.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    json.put(field.getName(), field.get(entity));
                }
            }
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject converBootToJson(BootEntity entity) {
        return toJson(entity);
    }

    public static JSONObject converCloseToJson(CloseEntity entity) {
        return toJson(entity);
    }

    public static JSONObject converEventToJson(EventEntity entity) {
        return toJson(entity);
    }

    public static JSONObject convertErrorToJson(ErrorEntity entity) {
        return toJson(entity);
    }
}
