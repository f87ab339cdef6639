/*
 * Stand-in for the platform's data access: the platform's database is an in-memory store of rows
 * kept by entity name, filled by the host. Queries filter the stored rows by every QFilter and
 * hand back copies holding the primary key and the selected fields.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private static final Map<String, List<DynamicObject>> STORE = new ConcurrentHashMap<>(16);

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(DynamicObjectType.get(entityName));
    }

    public void saveOne(DynamicObject row) {
        STORE.computeIfAbsent(entityName, name -> new CopyOnWriteArrayList<>()).add(row);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : STORE.getOrDefault(entityName, new ArrayList<>())) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(row))) {
                DynamicObject copy = new DynamicObject(row.getDynamicObjectType());
                copy.set("id", row.get("id"));
                for (String field : selectFields.split(",")) {
                    if (!field.trim().isEmpty()) {
                        copy.set(field.trim(), row.get(field.trim()));
                    }
                }
                result.add(copy);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] rows = query(selectFields, filters);
        return rows.length == 0 ? null : rows[0];
    }
}
