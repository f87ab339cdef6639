/*
 * Stand-in for the platform's query filter: a field compared with "=" or "in" (a collection or one
 * value), values compared by their string form.
 */
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /**
     * Whether the stored row meets this filter.
     */
    public boolean test(DynamicObject row) {
        String rowValue = row.getString(property);
        if ("in".equals(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : Collections.singleton(value);
            return values.stream().anyMatch(v -> Objects.equals(String.valueOf(v), rowValue));
        }
        if ("=".equals(cp)) {
            return Objects.equals(String.valueOf(value), rowValue);
        }
        throw new UnsupportedOperationException("QFilter cp: " + cp);
    }
}
