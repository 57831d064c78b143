/*
 * Converts between JSON text, maps, lists and beans through one shared Jackson ObjectMapper that
 * leaves out null properties. The JSON-to-object methods return null on blank input or a parse
 * failure. The object-to-JSON methods return "" on null input or a serialization failure.
 * transformMapToBean has no guard, so Jackson's errors pass to the caller.
 */
package jp.ne.wi2.psa.common.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public final class MappingUtil {
    /**
     * Shared by every method. The static block below configures it during class initialization,
     * before any method can use it.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * The anonymous subclass keeps the List<Object> generic type so Jackson can read it at
     * runtime.
     */
    private static final TypeReference<List<Object>> TYPES = new TypeReference<List<Object>>() {
    };

    static {
        MAPPER.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    private MappingUtil() {
    }

    public static <T> T transformJsonToBean(String json, Class<T> beanType) {
        if (StringUtil.isBlank(json)) {
            return null;
        }
        try {
            return MAPPER.readValue(json, beanType);
        } catch (IOException e) {
            return null;
        }
    }

    public static String transformMapToJson(Map<String, Object> map) {
        if (map == null) {
            return "";
        }
        try {
            return MAPPER.writeValueAsString(map);
        } catch (JsonProcessingException e) {
            return "";
        }
    }

    public static <T> T transformMapToBean(Map<String, Object> map, Class<T> beanType) {
        // Converts in memory without producing JSON text. If the map does not fit beanType,
        // Jackson's IllegalArgumentException propagates.
        return MAPPER.convertValue(map, beanType);
    }

    public static String transformBeanToJson(Object bean) {
        if (bean == null) {
            return "";
        }
        try {
            // writer() takes the mapper's configuration, so the NON_NULL setting still applies
            // here.
            return MAPPER.writer().writeValueAsString(bean);
        } catch (JsonProcessingException e) {
            return "";
        }
    }

    public static List<Object> transformJsonToList(String json) {
        if (StringUtil.isBlank(json)) {
            return null;
        }
        try {
            // Nested JSON objects come back as maps and arrays as lists, because the element type
            // is Object.
            return MAPPER.readValue(json, TYPES);
        } catch (IOException e) {
            return null;
        }
    }

    public static String transformListToJson(List<?> list) {
        if (list == null) {
            return "";
        }
        try {
            return MAPPER.writeValueAsString(list);
        } catch (JsonProcessingException e) {
            return "";
        }
    }
}
