/*
 * Runs the prepare and validator events, then each validator over all bills, gathering messages in
 * order. Every bill with no error, warnings included, then gets the status, is saved to the
 * in-memory store and goes to endOperationTransaction. main replays a submit of version 3 and an
 * unaudit of version 2, then prints the stored bills.
 */
package kd.bos.entity.plugin;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmfs.opplugin.initialize.ProjectInitializeSubmitOpPlugin;
import kd.pmgt.pmfs.opplugin.initialize.ProjectInitializeUnAuditOpPlugin;

/**
 * Stand-in for the host platform's operation runner: the host's part of an operation, no more.
 */
public class OperationRunner {
    /**
     * Runs the plug-in's validators over the bills and prints their messages. Each bill with no
     * error gets the status, is saved, and goes on to endOperationTransaction.
     */
    public static List<String> run(AbstractOperationServicePlugIn plugIn, String status, DynamicObject... bills) {
        plugIn.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs args = new AddValidatorsEventArgs();
        plugIn.onAddValidators(args);
        ExtendedDataEntity[] entities = Arrays.stream(bills).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        List<String> messages = new ArrayList<>();
        Set<ExtendedDataEntity> failed = new HashSet<>();
        for (AbstractValidator validator : args.validators) {
            validator.dataEntities = entities;
            validator.validate();
            messages.addAll(validator.messages);
            failed.addAll(validator.failed);
        }
        messages.forEach(System.out::println);
        DynamicObject[] passed = Arrays.stream(entities).filter(entity -> !failed.contains(entity))
                .map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        for (DynamicObject bill : passed) {
            bill.set("billstatus", status);
            SaveServiceHelper.update(bill);
        }
        plugIn.endOperationTransaction(new EndOperationTransactionArgs(passed));
        return messages;
    }

    /** A row of the entity with the given names and values, in turn. */
    public static DynamicObject row(String entityName, Object... namesAndValues) {
        DynamicObject row = new DynamicObject(entityName);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return row;
    }

    /**
     * Stores a project's root bill and its audited, executing revision, submits a new revision and
     * unaudits the executing one.
     */
    public static void main(String[] args) {
        DynamicObject project = row("project", "id", 1L);
        DynamicObject root = row("pmfs_projectinitialize", "id", 10L, "project", project, "version", 1, "billstatus", "C");
        root.getDynamicObjectCollection("splitentry").add(row("splitentry", "id", 100L));
        DynamicObject revision = row("pmfs_projectinitialize", "id", 11L, "project", project, "version", 2,
                "resourceprojectinitid", 10L, "billstatus", "C", "executiveversion", true);
        revision.getDynamicObjectCollection("splitentry").add(row("splitentry", "id", 110L, "resourcewbsid", 100L));
        SaveServiceHelper.update(root);
        SaveServiceHelper.update(revision);

        DynamicObject split = row("splitentry", "splitentry_wbsnumber", "WBS-01", "splitentry_wbsname", "Foundation",
                "splitentry_planstarttime", Date.valueOf("2026-01-01"), "splitentry_planendtime", Date.valueOf("2026-03-31"),
                "splitentry_qty", 100);
        split.getDynamicObjectCollection("subsplitentry").add(row("subsplitentry", "subdate", Date.valueOf("2026-03-01"), "subpercentage", 50, "subcount", 50));
        split.getDynamicObjectCollection("subsplitentry").add(row("subsplitentry", "subdate", Date.valueOf("2026-04-01"), "subpercentage", 50, "subcount", 40));
        DynamicObject newRevision = row("pmfs_projectinitialize", "id", 12L, "project", project, "version", 3,
                "resourceprojectinitid", 11L, "splitdimension", "month");
        newRevision.getDynamicObjectCollection("splitentry").add(split);
        System.out.println("Submit of a new revision, 3:");
        run(new ProjectInitializeSubmitOpPlugin(), "B", newRevision);
        System.out.println("Unaudit of the executing revision, 2:");
        run(new ProjectInitializeUnAuditOpPlugin(), "A", revision);
        for (DynamicObject bill : BusinessDataServiceHelper.STORE.get("pmfs_projectinitialize").values()) {
            System.out.println("bill " + bill.getPkValue() + ", version " + bill.get("version") + ": billstatus "
                    + bill.get("billstatus") + ", executiveversion " + bill.getBoolean("executiveversion"));
        }
    }
}
