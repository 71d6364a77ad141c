/*
 * Converts between chain payload strings and Java objects through one shared, statically
 * configured Jackson ObjectMapper. toObject parses simple wrapper types directly from the text.
 * For entities it reads each declared field from the JSON tree, converts it on its own and
 * collects it in a map, then serializes the map and reads it into the target type.
 * conventCollectionEntity applies toObject to each element of a JSON array. The jonToObject
 * variants wrap failures in BlockChainException, while toJson returns null on failure.
 */
package org.syvatec.data.blockchain.core.convert;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.MapType;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.syvatec.data.blockchain.core.BlockChainException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectConvert {
    static final Logger LOGGER = LoggerFactory.getLogger(ObjectConvert.class);
    private static ObjectMapper mapper = null;

    static {
        // Unknown properties are ignored when reading, and dates are written as text in the
        // pattern below rather than as numeric timestamps; every method here shares this instance.
        mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Matches only the wrapper classes by identity, so primitive types such as long.class and any
     * other class give null. For example, "42" with Long.class gives 42L, "yes" with Boolean.class
     * gives false, and "abc" with Integer.class throws NumberFormatException.
     */
    public static Object toBaseObject(String json, Class<?> type) {
        Object o = null;

        if (type == String.class) {
            o = json;
        }
        if (type == Long.class) {
            o = Long.parseLong(json);
        }

        if (type == Integer.class) {
            o = Integer.parseInt(json);
        }
        if (type == Short.class) {
            o = Short.parseShort(json);
        }
        if (type == Byte.class) {
            o = Byte.parseByte(json);
        }
        if (type == Double.class) {
            o = Double.valueOf(json);
        }
        if (type == Float.class) {
            o = Float.parseFloat(json);
        }
        if (type == Boolean.class) {
            o = Boolean.parseBoolean(json);
        }
        return o;
    }

    public static <T> T toObject(String json, Class<T> type) {
        if (json == null) return null;

        //基础对象
        Object t = ObjectConvert.toBaseObject(json, type);
        if (t != null) return (T) t;

        // Only fields declared on the type itself are read, so inherited fields keep their
        // defaults in the result.
        Field[] fields = type.getDeclaredFields();

        JsonNode node;
        try {
            node = mapper.readTree(json);
        } catch (IOException e) {
            LOGGER.warn("{} is not JSON !!", json);
            throw new BlockChainException(json + " is not JSON !!");
        }

        Map<String, Object> conventMap = new HashMap<>();

        Arrays.stream(fields).forEach(field -> {
            boolean flag = field.isAccessible();
            try {
                //直接赋予权限
                field.setAccessible(true);
                //判断是否存在且值不能为空
                if (node.has(field.getName()) && !"".equals(node.get(field.getName()).textValue())) {
                    // textValue is null for non-text nodes, so numbers, objects and arrays pass
                    // the check above; only an empty string value is skipped.
                    Class<?> fieldClass = field.getType();
                    JsonNode fieldNode = node.get(field.getName());

                    //判断是否是基础类型
                    Object tNode = ObjectConvert.toBaseObject(fieldNode.asText(), fieldClass);
                    // For an int field holding 42, toBaseObject returns null because int.class is
                    // not matched, so the value goes through mapper.readValue("42", int.class)
                    // below instead.
                    if (tNode != null)
                        conventMap.put(field.getName(), tNode);
                    else {
                        //非基础类型,判断是否是枚举类
                        if (fieldClass.isEnum()) {
                            // Enums are kept as text, which Jackson maps back to the constant by
                            // name in the final read.
                            conventMap.put(field.getName(), fieldNode.asText());
                        } else {
                            // Text holds the value's JSON as save wrote it; a nested object or
                            // list is read as it stands.
                            Object o = mapper.readValue(fieldNode.isTextual() ? fieldNode.asText() : fieldNode.toString(), fieldClass);
                            conventMap.put(field.getName(), o);
                        }
                    }
                }
                //释放权限
                field.setAccessible(flag);
            } catch (Exception e) {
                LOGGER.warn("toObject", e);
                field.setAccessible(flag);
                // Throwing inside the lambda stops the stream and propagates out of toObject;
                // field accessibility has already been restored.
                throw new BlockChainException(json + " Convent to Object failure");
            }
        });

        try {
            // Round-trips the collected map so Jackson builds the target through its usual creator
            // or setter rules; fields missing from the JSON or skipped above keep their defaults.
            return mapper.readValue(mapper.writeValueAsString(conventMap), type);
        } catch (IOException e) {
            throw new BlockChainException(json + " Convent Map to Object failure");
        }
    }


    /**
     * Exposes the shared mapper; any change made to it affects every conversion in this class.
     */
    public static ObjectMapper getMapper() {
        return mapper;
    }

    /**
     * Reads the whole string with Jackson directly, without toObject's field-by-field path, and
     * wraps any failure.
     */
    public static <T> T jonToObject(String json, Class<T> type) {
        try {
            return mapper.readValue(json, type);
        } catch (Exception e) {
            LOGGER.warn("JsonToObject", e);
            throw new BlockChainException(json + " jonToObject failure");
        }
    }

    public static <T> T jonToObject(String json, CollectionType type) {
        try {
            return mapper.readValue(json, type);
        } catch (Exception e) {
            LOGGER.warn("JsonToObject", e);
            throw new BlockChainException(json + " jonToObject failure");
        }
    }

    public static <T> T jonToObject(String json, MapType type) {
        try {
            return mapper.readValue(json, type);
        } catch (Exception e) {
            LOGGER.warn("JsonToObject", e);
            throw new BlockChainException(json + " jonToObject failure");
        }
    }

    /**
     *  JSON 集合类 转换到Collection
     * @param json
     * @param entityType
     * @param <T>
     * @return
     */
    public static <T> Collection<T> conventCollectionEntity(String json, Class<T> entityType) {

        // Converted elements are given their type only at the end, when the list is serialized and
        // read back as a Collection of entityType.
        List<Object> objects = new LinkedList<>();

        JsonNode node = null;
        try {
            node = mapper.readTree(json);
        } catch (IOException e) {
            LOGGER.warn("{} is not JSON !!", json);
            throw new BlockChainException(json + " is not JSON !!");
        }

        node.forEach(jsonNode -> {
            Object o = ObjectConvert.toObject(jsonNode.toString(), entityType);
            objects.add(o);
        });
        CollectionType collectionType = ObjectConvert.getMapper().getTypeFactory().constructCollectionType(Collection.class, entityType);

        try {
            return ObjectConvert.jonToObject(mapper.writeValueAsString(objects), collectionType);
        } catch (JsonProcessingException e) {
            LOGGER.warn("conventCollectEntity", e);
            throw new BlockChainException(json + " Convent to Collect Object failure");
        }
    }


    /**
     * Failures are logged and return null instead of throwing, so callers must check the result.
     */
    public static String toJson(Object value) {

        try {
            return mapper.writeValueAsString(value);
        } catch (Exception e) {
            LOGGER.warn("toJson", e);
            return null;
        }
    }

    /**
     * Converts in memory without going through a JSON string; Jackson's IllegalArgumentException
     * passes through unwrapped.
     */
    public static <T> T convertValue(Object o, Class<T> valueType) {
        return mapper.convertValue(o, valueType);
    }
}
