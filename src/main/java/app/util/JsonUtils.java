/*
 * Lenient helpers over three JSON libraries: Gson element casts, org.json single-field reads, and
 * fastjson binding to classes. Most return null, false or zero instead of throwing. parseArray
 * differs and lets parse errors propagate.
 */
package app.util;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * getAsJsonArray throws when the element is not an array; that exception is caught and turned
     * into null.
     */
    public static JsonArray toJsonArray(JsonElement element) {
        if (element == null) return null;
        try {
            return element.getAsJsonArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static JsonObject toJsonObject(JsonElement element) {
        if (element == null) return null;
        try {
            return element.getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing field, invalid JSON or a value that cannot be read as a boolean all give false.
     */
    public static boolean getBoolean(String json, String field) {
        try {
            JSONObject obj = new JSONObject(json);
            return obj.has(field) ? obj.getBoolean(field) : false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns a boxed 0.0 for a missing field or a parse failure, so callers cannot tell these
     * from a real zero.
     */
    public static Double getDouble(String json, String field) {
        try {
            JSONObject obj = new JSONObject(json);
            return obj.has(field) ? obj.getDouble(field) : 0.0;
        } catch (JSONException e) {
            e.printStackTrace();
            return 0.0;
        }
    }

    public static int getInt(String json, String field) {
        try {
            JSONObject obj = new JSONObject(json);
            return obj.has(field) ? obj.getInt(field) : 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }

    /**
     * Any fastjson exception is swallowed and null is returned; unlike the org.json helpers,
     * nothing is printed.
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        T result = null;
        try {
            result = JSON.parseObject(json, clazz);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns null when the field is missing or the JSON cannot be parsed.
     */
    public static String getString(String json, String field) {
        try {
            JSONObject obj = new JSONObject(json);
            return obj.has(field) ? obj.getString(field) : null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
