package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform: conditions joined by and, matched against a stored row.
 */
public class QFilter {
    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        conditions.add(new Object[]{property, cp, value});
        return this;
    }

    /** Whether the row meets every condition; "<>", "!=" and "not in" all mean not equal. */
    public boolean matches(DynamicObject row) {
        for (Object[] condition : conditions) {
            int result = compare(row.get((String) condition[0]), condition[2]);
            String cp = (String) condition[1];
            if ("=".equals(cp) ? result != 0 : ">".equals(cp) ? result <= 0 : result == 0) {
                return false;
            }
        }
        return true;
    }

    /** A referenced row compares by its id, numbers by value, anything else by its text. */
    private static int compare(Object stored, Object value) {
        if (stored instanceof DynamicObject) {
            stored = ((DynamicObject) stored).getPkValue();
        }
        if (stored instanceof Number && value instanceof Number) {
            return new BigDecimal(stored.toString()).compareTo(new BigDecimal(value.toString()));
        }
        return String.valueOf(stored).compareTo(String.valueOf(value));
    }
}
