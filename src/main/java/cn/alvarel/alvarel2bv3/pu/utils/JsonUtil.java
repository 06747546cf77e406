package cn.alvarel.alvarel2bv3.pu.utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * JSON helpers of the push code.
 */
public class JsonUtil {

    /** The map as a JSON object ({} for null). */
    public static JSONObject toJson(Map<String, String> map) {
        return map == null ? new JSONObject() : new JSONObject(map);
    }
}
