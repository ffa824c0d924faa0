package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's data service: one in-memory store of rows by entity name and
 * id, in place of a database.
 */
public class BusinessDataServiceHelper {
    public static final Map<String, Map<String, DynamicObject>> STORE = new HashMap<>();

    /** The stored rows that meet every filter; all their fields, whatever is asked. */
    public static DynamicObject[] load(String entityName, String fields, QFilter[] filters) {
        return STORE.getOrDefault(entityName, Collections.emptyMap()).values().stream()
                .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.matches(row)))
                .toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return STORE.getOrDefault(entityName, Collections.emptyMap()).get(String.valueOf(pk));
    }
}
