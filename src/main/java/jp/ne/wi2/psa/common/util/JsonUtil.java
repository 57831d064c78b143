/*
 * Wraps org.json and Jackson so that callers get empty defaults ("", false, empty objects, lists
 * or maps) instead of checked exceptions. Most failures are logged as warnings under TAG and then
 * swallowed. The typed getters (getInt, getLong, getDouble) all read the value through getString
 * and then convert it with NumberUtil. getObject always returns a non-null object, and that lets
 * the varargs getString walk nested keys without null checks. Each Jackson method builds its own
 * ObjectMapper, so no mapper state is shared between calls.
 */
package jp.ne.wi2.psa.common.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.ne.wi2.psa.common.log.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {
    private static final String TAG = "jp.ne.wi2.psa.common.util.JsonUtil";

    private JsonUtil() {
    }

    /**
     * Blank input and malformed JSON both produce an empty object, so callers cannot tell them
     * apart.
     */
    public static JSONObject createJSONObject(String json) {
        if (StringUtil.isBlank(json)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Converts by serializing the map with Jackson and re-parsing the text with
     * createJSONObject(String), so any value Jackson can write is accepted. The two more specific
     * catches must come before IOException because both are its subclasses, and Java rejects a
     * subclass catch placed after its superclass.
     */
    public static JSONObject createJSONObject(Map<String, Object> map) {
        ObjectMapper mapper = new ObjectMapper();
        JSONObject json = new JSONObject();
        try {
            return createJSONObject(mapper.writeValueAsString(map));
        } catch (JsonGenerationException e) {
            Log.w(TAG, "Json変換に失敗しました。", e);
            return json;
        } catch (JsonMappingException e2) {
            Log.w(TAG, "Jsonマッピングに失敗しました。", e2);
            return json;
        } catch (IOException e3) {
            Log.w(TAG, "Json読み込みに失敗しました。", e3);
            return json;
        }
    }

    public static String getString(JSONObject json, String key) {
        // isNull is true both for a missing key and for an explicit JSON null, so both give "".
        if (json == null || json.isNull(key)) {
            return "";
        }
        try {
            return json.getString(key);
        } catch (JSONException e) {
            Log.w(TAG, "Jsonパースに失敗しました。", e);
            return "";
        }
    }

    public static boolean getBoolean(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return false;
        }
        try {
            return json.getBoolean(key);
        } catch (JSONException e) {
            Log.w(TAG, "Jsonパースに失敗しました。", e);
            return false;
        }
    }

    public static int getInt(JSONObject json, String key) {
        return NumberUtil.toInt(getString(json, key));
    }

    /**
     * The same string-then-convert path as getInt, but the caller supplies the fallback value.
     */
    public static int getInt(JSONObject value, String key, int init) {
        return NumberUtil.toInt(getString(value, key), init);
    }

    /**
     * Walks nested objects one key at a time. Example: keys ("a","b","c") become
     * getString(getObject(json,"a"), "b","c"), then getString(getObject(objA,"b"), "c"). Any
     * missing level becomes an empty object, so the end result is "". A call with exactly one key
     * picks the non-varargs overload, because Java prefers fixed-arity methods.
     */
    public static String getString(JSONObject json, String... keys) {
        if (keys.length == 0) {
            return "";
        }
        if (keys.length == 1) {
            return getString(json, keys[0]);
        }
        return getString(getObject(json, keys[0]), Arrays.copyOfRange(keys, 1, keys.length));
    }

    public static Long getLong(JSONObject json, String key, Long init) {
        return NumberUtil.toLong(getString(json, key), init);
    }

    public static Double getDouble(JSONObject json, String key, Double init) {
        return NumberUtil.toDouble(getString(json, key), init);
    }

    /**
     * Never returns null. A missing key, a null value or a value that is not an object all produce
     * a fresh empty JSONObject that is not attached to json.
     */
    public static JSONObject getObject(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return new JSONObject();
        }
        try {
            return json.getJSONObject(key);
        } catch (JSONException e) {
            Log.w(TAG, "Jsonパースに失敗しました。", e);
            return new JSONObject();
        }
    }

    public static List<String> getStringList(JSONObject json, String key) {
        List<String> list = new ArrayList<String>();
        if (json == null || json.isNull(key)) {
            return list;
        }
        try {
            JSONArray array = json.getJSONArray(key);
            // An element that fails adds "" in its place, so list indexes still match the array
            // positions.
            for (int i = 0; i < array.length(); i++) {
                try {
                    list.add(array.getString(i));
                } catch (JSONException e) {
                    Log.w(TAG, "Jsonパースに失敗しました。", e);
                    list.add("");
                }
            }
            return list;
        } catch (JSONException e2) {
            Log.w(TAG, "Jsonパースに失敗しました。", e2);
            return list;
        }
    }

    public static Map<String, String> getStringMap(JSONObject json, String key) {
        Map<String, String> map = new HashMap<String, String>();
        if (json == null || json.isNull(key)) {
            return map;
        }
        try {
            JSONObject jsonObject = json.getJSONObject(key);
            // Keys come back in the object's iteration order. HashMap does not keep that order.
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                try {
                    String objKey = keys.next();
                    map.put(objKey, jsonObject.getString(objKey));
                } catch (JSONException e) {
                    Log.w(TAG, "Jsonパースに失敗しました。", e);
                    // Every failing entry writes to the same "" key, so several failures leave
                    // only one placeholder.
                    map.put("", "");
                }
            }
            return map;
        } catch (JSONException e2) {
            Log.w(TAG, "Jsonパースに失敗しました。", e2);
            return map;
        }
    }

    public static List<JSONObject> getObjectList(JSONObject json, String key) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        if (json == null || json.isNull(key)) {
            return list;
        }
        try {
            JSONArray array = json.getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                try {
                    // A non-object element is replaced by an empty object, which keeps positions
                    // aligned as in getStringList.
                    list.add(array.getJSONObject(i));
                } catch (JSONException e) {
                    Log.w(TAG, "Jsonパースに失敗しました。", e);
                    list.add(new JSONObject());
                }
            }
            return list;
        } catch (JSONException e2) {
            Log.w(TAG, "Jsonパースに失敗しました。", e2);
            return list;
        }
    }

    /**
     * Copies the keys into a list in the object's iteration order. Changing the list afterwards
     * does not change json.
     */
    public static List<String> getKeys(JSONObject json) {
        List<String> list = new ArrayList<String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            list.add(keys.next());
        }
        return list;
    }

    /**
     * A JSONException from put is dropped without any log entry.
     */
    public static void setValue(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
        }
    }

    public static List<String> readStringListValue(String content) {
        ObjectMapper mapper = new ObjectMapper();
        List<String> list = new ArrayList<String>();
        if (content == null) {
            return list;
        }
        try {
            // Jackson binds to an untyped ArrayList, so the elements are whatever types the JSON
            // holds. They are not checked against the declared String type.
            return mapper.readValue(content, ArrayList.class);
        } catch (IOException e) {
            Log.w(TAG, "Json変換に失敗しました。", e);
            return list;
        }
    }

    public static List<LinkedHashMap> readStringListValueForJSONArray(String content) {
        ObjectMapper mapper = new ObjectMapper();
        List<LinkedHashMap> list = new ArrayList<LinkedHashMap>();
        if (content == null) {
            return list;
        }
        try {
            // Without type information, Jackson maps each JSON object element to a LinkedHashMap.
            return mapper.readValue(content, ArrayList.class);
        } catch (IOException e) {
            Log.w(TAG, "Json変換に失敗しました。", e);
            return list;
        }
    }

    public static Map<String, Object> readMapValue(String content) {
        ObjectMapper mapper = new ObjectMapper();
        Map<String, Object> map = new HashMap<String, Object>();
        if (content == null) {
            return map;
        }
        try {
            return mapper.readValue(content, HashMap.class);
        } catch (IOException e) {
            Log.w(TAG, "Json変換に失敗しました。", e);
            return map;
        }
    }

    /**
     * Unlike jsonStringToMapWithStringValue, this method has no blank check. Text that cannot
     * parse or bind to String values ends in the empty-map fallback.
     */
    public static Map<String, String> jsonStringToMap(String posted) {
        Map<String, String> value = new HashMap<String, String>();
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(posted, new TypeReference<Map<String, String>>() {
            });
        } catch (IOException e) {
            Log.w(TAG, "Json変換に失敗しました。", e);
            return value;
        }
    }

    /**
     * Values must bind as Integer. Blank input skips Jackson and returns the empty map directly.
     */
    public static Map<String, Integer> jsonStringToMapWithIntValue(String posted) {
        Map<String, Integer> value = new HashMap<String, Integer>();
        if (StringUtil.isNotBlank(posted)) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                return mapper.readValue(posted, new TypeReference<Map<String, Integer>>() {
                });
            } catch (IOException e) {
                Log.w(TAG, "Json変換に失敗しました。", e);
                return value;
            }
        }
        return value;
    }

    public static Map<String, String> jsonStringToMapWithStringValue(String posted) {
        Map<String, String> value = new HashMap<String, String>();
        if (StringUtil.isNotBlank(posted)) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                return mapper.readValue(posted, new TypeReference<Map<String, String>>() {
                });
            } catch (IOException e) {
                Log.w(TAG, "Json変換に失敗しました。", e);
                return value;
            }
        }
        return value;
    }

    public static String objToJsonString(Object obj) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            Log.w(TAG, "Json変換に失敗しました。", e);
            return "";
        }
    }

    /**
     * Same as objToJsonString, but bean properties whose value is null are left out of the output.
     */
    public static String objToJsonStringNonNull(Object obj) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        try {
            return mapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            Log.w(TAG, "Json変換に失敗しました。", e);
            return "";
        }
    }

    public static <E> List<E> jsonStringToListEntity(Class<E> clazz, String json) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            if (json != null) {
                // Builds a List type with clazz as the element type, so each element is bound to
                // clazz instead of being left as a map.
                return (List) mapper.readValue(json, TypeFactory.defaultInstance().constructCollectionType(List.class, clazz));
            }
            Log.w(TAG, "変換元のJson文字列が存在しません。");
            return new ArrayList();
        } catch (IOException e) {
            Log.w(TAG, "Json変換に失敗しました。", e);
            return new ArrayList();
        }
    }
}
