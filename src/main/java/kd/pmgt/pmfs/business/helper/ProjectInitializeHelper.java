package kd.pmgt.pmfs.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Versions and WBS references of project initialization bills.
 */
public class ProjectInitializeHelper {
    private static final ProjectInitializeHelper INSTANCE = new ProjectInitializeHelper();

    public static ProjectInitializeHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the executing flag of the bill's previous version, the one its resourceprojectinitid
     * names; a root bill has none.
     */
    public void backOffLastVersion(DynamicObject bill, boolean executive) {
        long lastVersionId = bill.getLong("resourceprojectinitid");
        if (lastVersionId == 0) {
            return;
        }
        DynamicObject lastVersion = BusinessDataServiceHelper.loadSingle(lastVersionId, "pmfs_projectinitialize");
        lastVersion.set("executiveversion", executive);
        SaveServiceHelper.update(lastVersion);
    }

    /**
     * Whether another bill references the WBS.
     */
    public boolean checkWBSIsRefenced(long wbsId) {
        return QueryServiceHelper.exists("pmfs_wbsreference", new QFilter[]{new QFilter("wbsid", "=", wbsId)});
    }
}
