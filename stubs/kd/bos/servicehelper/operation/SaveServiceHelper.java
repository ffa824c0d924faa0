package kd.bos.servicehelper.operation;

import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stand-in for the host platform's save service, over the store of BusinessDataServiceHelper.
 */
public class SaveServiceHelper {
    /** Stores the row, or replaces the stored row of the same id. */
    public static void update(DynamicObject row) {
        BusinessDataServiceHelper.STORE.computeIfAbsent(row.getEntityName(), k -> new HashMap<>())
                .put(String.valueOf(row.getPkValue()), row);
    }
}
