package com.selbedex.android.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between org.json values and plain Java collections: a JSON object becomes a HashMap,
 * an array an ArrayList, JSON null becomes null, and nested values are converted the same way.
 */
public class JSONUtil {

    public static Object fromJson(Object json) throws JSONException {
        if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else if (json instanceof JSONArray) {
            return toList((JSONArray) json);
        }
        return json;
    }

    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    /**
     * Maps and lists inside the map become JSON objects and arrays; a null map gives an empty
     * object.
     */
    public static JSONObject toJSON(Map<String, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                json.put(entry.getKey(), toJSONValue(entry.getValue()));
            }
        }
        return json;
    }

    private static Object toJSONValue(Object value) throws JSONException {
        if (value instanceof Map) {
            return toJSON((Map<String, ?>) value);
        } else if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJSONValue(item));
            }
            return array;
        }
        return value == null ? JSONObject.NULL : value;
    }
}
