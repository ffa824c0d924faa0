/*
 * Runs ProjectInitializeUnAuditOpPlugin with status "A" over a stored root, version 1, and its
 * executing revision, version 2, both rebuilt before each test. The tests check that unaudit moves
 * the executing flag back to the root. They also check that it refuses while a newer version is
 * not audited, when the bill is not the executing one, and when one of its WBS rows is referenced.
 */
package kd.pmgt.pmfs.opplugin.initialize;

import static java.util.Arrays.asList;
import static kd.bos.entity.plugin.OperationRunner.row;
import static kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle;
import static kd.bos.servicehelper.operation.SaveServiceHelper.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.OperationRunner;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ProjectInitializeUnAuditOpPluginTest {
    private static final String BILL = "pmfs_projectinitialize";
    private DynamicObject root;
    private DynamicObject revision;

    /** Stores an audited root bill and its audited, executing revision with two WBS rows. */
    @Before
    public void storeVersions() {
        BusinessDataServiceHelper.STORE.clear();
        root = row(BILL, "id", 1L, "version", 1, "billstatus", "C");
        revision = row(BILL, "id", 2L, "version", 2, "resourceprojectinitid", 1L, "billstatus", "C", "executiveversion", true);
        revision.getDynamicObjectCollection("splitentry").add(
                row("splitentry", "id", 20L, "splitentry_wbsnumber", "W1", "splitentry_wbsname", "Wall"));
        revision.getDynamicObjectCollection("splitentry").add(
                row("splitentry", "id", 21L, "resourcewbsid", 10L, "splitentry_wbsnumber", "W2", "splitentry_wbsname", "Roof"));
        update(root);
        update(revision);
    }

    private static List<String> unaudit(DynamicObject bill) {
        return OperationRunner.run(new ProjectInitializeUnAuditOpPlugin(), "A", bill);
    }

    @Test
    public void makesPreviousVersionExecuting() {
        // Bill 1 is the one the revision names in resourceprojectinitid.
        assertEquals(Collections.emptyList(), unaudit(revision));
        assertTrue(loadSingle(1L, BILL).getBoolean("executiveversion"));
        assertFalse(loadSingle(2L, BILL).getBoolean("executiveversion"));
    }

    @Test
    public void refusesWhileNewerVersionIsNotAudited() {
        // Bill 3 names bill 2 as its source. While bill 3 is in status B the unaudit fails; once
        // the same stored object is set to C, it passes.
        DynamicObject newer = row(BILL, "id", 3L, "version", 3, "resourceprojectinitid", 2L, "billstatus", "B");
        update(newer);
        assertEquals(asList("error: 反审核失败，本项目已有新版的项目初设，无法反审核。"), unaudit(revision));
        newer.set("billstatus", "C");
        assertEquals(Collections.emptyList(), unaudit(revision));
    }

    @Test
    public void refusesBillThatIsNotExecuting() {
        // The root has no executiveversion set, which getBoolean reads as false.
        assertEquals(asList("error: 只有执行版本可以进行相关操作。"), unaudit(root));
    }

    @Test
    public void refusesBillWhoseWbsIsReferenced() {
        // W1 has no resourcewbsid and is matched by its own id, 20. W2 is matched by its
        // resourcewbsid, 10, not by its id, 21. Each referenced row gets its own message.
        update(row("pmfs_wbsreference", "id", 1L, "wbsid", 20L));
        update(row("pmfs_wbsreference", "id", 2L, "wbsid", 10L));
        assertEquals(asList("error: 反审核失败，WBS：W1（Wall）已经被引用，不能反审核。",
                "error: 反审核失败，WBS：W2（Roof）已经被引用，不能反审核。"), unaudit(revision));
    }
}
