/*
 * Drives ProjectInitializeSubmitOpPlugin through OperationRunner with status "B" against the
 * in-memory store, which each test starts empty, and checks the exact messages the validators
 * print. The cases cover a second bill of one source and version, a second root bill for a
 * project, split periods that fall outside the plan dates at each split dimension, and period
 * percentages or counts that do not add up to 100 or to the row quantity. The last test pins how
 * DateUtil compares only down to its unit.
 */
package kd.pmgt.pmfs.opplugin.initialize;

import static java.util.Arrays.asList;
import static kd.bos.entity.plugin.OperationRunner.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.OperationRunner;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.utils.DateUtil;

public class ProjectInitializeSubmitOpPluginTest {
    private static final String BILL = "pmfs_projectinitialize";
    private static final String DUPLICATE = "error: 已存在相同版本项目初设，请检查。";

    @Before
    public void clearStore() {
        // The store is static, so without this the rows saved by one test would count as
        // duplicates in the next.
        BusinessDataServiceHelper.STORE.clear();
    }

    private static List<String> submit(DynamicObject... bills) {
        return OperationRunner.run(new ProjectInitializeSubmitOpPlugin(), "B", bills);
    }

    private static Timestamp time(String text) {
        // Reads "MM-dd HH:mm" as a time in 2026, so "01-15 10:30" gives 2026-01-15 10:30:00.
        return Timestamp.valueOf("2026-" + text + ":00");
    }

    /** A bill with no source or project and one WBS row, whose periods come as date, percentage, count. */
    private static DynamicObject split(String dimension, Date start, Date end, Object... periods) {
        DynamicObject row = row("splitentry", "splitentry_wbsnumber", "W1", "splitentry_wbsname", "Wall",
                "splitentry_planstarttime", start, "splitentry_planendtime", end, "splitentry_qty", 100);
        // Takes the periods three at a time, so their count must be a multiple of three, or
        // reading the last group throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < periods.length; i += 3) {
            row.getDynamicObjectCollection("subsplitentry").add(
                    row("subsplitentry", "subdate", periods[i], "subpercentage", periods[i + 1], "subcount", periods[i + 2]));
        }
        DynamicObject bill = row(BILL, "splitdimension", dimension);
        bill.getDynamicObjectCollection("splitentry").add(row);
        return bill;
    }

    @Test
    public void refusesStoredBillOfSameSourceAndVersionUnlessInStatusA() {
        // The stored bill shares source 1 and version 2 with the new bill but has a different id.
        DynamicObject stored = row(BILL, "id", 2L, "resourceprojectinitid", 1L, "version", 2, "billstatus", "B");
        SaveServiceHelper.update(stored);
        DynamicObject bill = row(BILL, "id", 3L, "resourceprojectinitid", 1L, "version", 2);
        assertEquals(asList(DUPLICATE), submit(bill));
        // The stored row is this same object, so changing its status here changes what the plugin
        // loads on the next submit.
        stored.set("billstatus", "A");
        assertEquals(Collections.emptyList(), submit(bill));
    }

    @Test
    public void refusesSecondBillOfOneSourceInBatch() {
        DynamicObject first = row(BILL, "id", 2L, "resourceprojectinitid", 1L, "version", 2);
        DynamicObject second = row(BILL, "id", 3L, "resourceprojectinitid", 1L, "version", 3);
        // Both bills pass with one source in one batch, and only one message comes back. The first
        // bill still gets status B, so the second bill is the one refused.
        assertEquals(asList(DUPLICATE), submit(first, second));
        assertEquals("B", first.get("billstatus"));
    }

    @Test
    public void refusesSecondRootBillOfProject() {
        DynamicObject project = row("project", "id", 7L);
        DynamicObject root = row(BILL, "id", 1L, "project", project);
        SaveServiceHelper.update(root);
        // A bill with no id for project 7 is refused. Resubmitting the stored root itself passes,
        // so a stored bill with the same id is not counted against itself.
        assertEquals(asList("error: 本项目已有项目初设，如需修改，请对原记录使用单据的修订功能。"), submit(row(BILL, "project", project)));
        assertEquals(Collections.emptyList(), submit(root));
    }

    @Test
    public void warnsForPeriodOutsidePlanDatesByDimension() {
        Timestamp start = time("01-15 10:30");
        Timestamp end = time("03-15 12:30");
        List<String> warning = asList("warning: W1（Wall）：明细行2的WBS数量拆分的期间已经与本项计划开始完成时间不匹配，请确认是否继续提交单据？");
        // Each case has one period that matches the plan dates at the dimension's unit and one
        // that does not. By month, April 1 is past March. By day, January 14 comes before January
        // 15. By hour, 13:00 is past the 12 o'clock hour of the 12:30 end.
        assertEquals(warning, submit(split("month", start, end, time("01-01 00:00"), 50, 50, time("04-01 00:00"), 50, 50)));
        assertEquals(warning, submit(split("day", start, end, time("03-15 23:59"), 50, 50, time("01-14 23:59"), 50, 50)));
        assertEquals(warning, submit(split("hour", start, end, time("01-15 10:00"), 50, 50, time("03-15 13:00"), 50, 50)));
        // With the plan start and the first period's date both null, the first period raises no
        // message, and the warning still names period 2.
        assertEquals(warning, submit(split("day", null, end, null, 50, 50, start, 50, 50)));
    }

    @Test
    public void refusesPercentagesOrCountsThatDoNotAddUp() {
        Timestamp day = time("01-15 10:30");
        // Percentages 60 + 50 make 110, which gives the percentage error; the counts 50 + 50 match
        // the quantity of 100.
        assertEquals(asList("error: W1(Wall)WBS数量拆分设置的期间百分比汇总不等于100，请修改。"),
                submit(split("day", day, day, day, 60, 50, day, 50, 50)));
        // The percentage "50.00" plus 50 sums to 100 and passes, but the counts 50 + 40 make 90,
        // not 100.
        assertEquals(asList("error: W1(Wall)WBS数量拆分设置的期间数量汇总不等于项目拆分设置中对应WBS的数量。"),
                submit(split("day", day, day, day, "50.00", 50, day, 50, 40)));
        // A row with no periods gets no message at all.
        assertEquals(Collections.emptyList(), submit(split("day", day, day)));
    }

    @Test
    public void dateUtilComparesDownToItsUnit() {
        // Each pair either stays within one unit, giving 0, or crosses its edge. By month, 2025-12
        // sorts before 2026-01; by hour, 10:59 sorts before 11:00.
        assertEquals(0, DateUtil.compareByMonth(time("01-01 00:00"), time("01-31 23:59")));
        assertTrue(DateUtil.compareByMonth(Timestamp.valueOf("2025-12-31 23:59:00"), time("01-01 00:00")) < 0);
        assertEquals(0, DateUtil.compareByDay(time("01-01 00:00"), time("01-01 23:59")));
        assertTrue(DateUtil.compareByDay(time("01-02 00:00"), time("01-01 23:59")) > 0);
        assertEquals(0, DateUtil.compareByHour(time("01-01 10:00"), time("01-01 10:59")));
        assertTrue(DateUtil.compareByHour(time("01-01 10:59"), time("01-01 11:00")) < 0);
    }
}
