/*
 * Makes a log copy of a map without changing the input. A DynamicObject becomes its entity name
 * and primary key joined by a colon, nested maps and collections are filtered recursively, and any
 * other value is kept as is. Collections come back as lists, and the copy is a HashMap, so key
 * order is not kept.
 */
package kd.hr.bree.common.tool;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.common.collect.Maps;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 日志工具：对象只输出实体编码和id，不输出人员字段值
 */
public class LogUtil {

    public static Map<String, Object> filterPrivacyProp(Map<String, Object> map) {
        Map<String, Object> filtered = Maps.newHashMapWithExpectedSize(map.size());
        map.forEach((key, value) -> filtered.put(key, filterValue(value)));
        return filtered;
    }

    private static Object filterValue(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject dy = (DynamicObject) value;
            return dy.getDataEntityType().getName() + ":" + dy.getPkValue();
        } else if (value instanceof Map) {
            return filterPrivacyProp((Map<String, Object>) value);
        } else if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(LogUtil::filterValue).collect(Collectors.toList());
        }
        return value;
    }
}
