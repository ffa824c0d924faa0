/*
 * Checks project initialization bills on submit. It first asks the operation to load the fields
 * the checks read, then registers one validator that walks every bill in the batch. A bill with a
 * non-zero source id is rejected if the same version was already submitted or is repeated in the
 * batch; a bill with no source is rejected if its project already has an initialization. A bill
 * that passes then has each WBS split row's period sub-rows checked: out-of-range dates give a
 * warning, and mismatched percentage or quantity totals give errors.
 */
package kd.pmgt.pmfs.opplugin.initialize;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.BillStatus;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmgt.pmbs.common.enums.projectinitialize.SplitDimensionEnum;
import kd.pmgt.pmbs.common.utils.DateUtil;
import kd.pmgt.pmfs.opplugin.base.AbstractPmfsOperationServicePlugin;

public class ProjectInitializeSubmitOpPlugin extends AbstractPmfsOperationServicePlugin {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Every field the validator reads must be listed here, or it may not be loaded for the
        // operation.
        e.getFieldKeys().add("resourceprojectinitid");
        e.getFieldKeys().add("version");
        e.getFieldKeys().add("splitdimension");
        e.getFieldKeys().add("splitentry_planstarttime");
        e.getFieldKeys().add("splitentry_planendtime");
        e.getFieldKeys().add("splitentry_qty");
        e.getFieldKeys().add("subsplitentry");
        e.getFieldKeys().add("subdate");
        e.getFieldKeys().add("subpercentage");
        e.getFieldKeys().add("subcount");
        e.getFieldKeys().add("splitentry_wbsnumber");
        e.getFieldKeys().add("splitentry_wbsname");
        e.getFieldKeys().add("project");
    }
    /**
     * <p>添加自定义校验器</p>
     * 1、项目初设(根版本)不能重复提交
     *  2、wbs"拆分设置"校验：
     *      1）拆分期间不能超出对应WBS本身的计划开始完成时间，不需要控制不能小于当天，期间可以语气比较；
     *      2）期间设置的百分比汇总必须等于100%；
     *      3）期间的数量汇总，必须等于WBS数量拆分表中对应WBS的数量。
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Anonymous validator that adds its errors and warnings per entity, so one bad bill does
        // not hide the results for the others in the batch.
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                //1、项目初设(根版本)不能重复提交
                Set<Long> resourceIdSet = new HashSet<>(dataEntities.length);
                for (ExtendedDataEntity entity : dataEntities) {
                    DynamicObject model = entity.getDataEntity();
                    Long resourceProjectInitId = model.getLong("resourceprojectinitid");
                    // A zero source id is treated as a root bill and goes to the per-project check
                    // instead.
                    if(0 != resourceProjectInitId) {
                        // Matches stored bills with the same source id and version whose status is
                        // anything other than BillStatus.A.
                        boolean isExists = QueryServiceHelper.exists("pmfs_projectinitialize",
                                new QFilter[]{new QFilter("resourceprojectinitid", "=", resourceProjectInitId)
                                        .and("version", "=", model.get("version"))
                                        .and("billstatus", "<>", BillStatus.A)});
                        // The add is always evaluated, so the first bill of a source in the batch
                        // is recorded and fails only when isExists is true; each later one fails
                        // on the set.
                        if(!resourceIdSet.add(resourceProjectInitId) || isExists) {
                            this.addErrorMessage(entity, ResManager.loadKDString("已存在相同版本项目初设，请检查。", "ProjectInitializeSubmitOpPlugin_5", "pmgt-pmfs-opplugin"));
                            // Skips the split checks so a rejected bill reports only this error.
                            continue;
                        }
                    } else {
                        DynamicObject project = model.getDynamicObject("project");
                        if(project != null){
                            // A new bill with id 0 has no row to exclude. A saved bill excludes
                            // its own id so that resubmitting does not match itself. There is no
                            // status filter, so an existing bill for the project in any status
                            // blocks this one.
                            QFilter qFilter = 0 == model.getLong("id") ? new QFilter("project", "=", project.getPkValue()):
                                    new QFilter("project", "=", project.getPkValue()).and("id", "not in", model.getPkValue());
                            boolean hasProjectInit = QueryServiceHelper.exists("pmfs_projectinitialize",
                                    new QFilter[]{qFilter});
                            if(hasProjectInit){
                                this.addErrorMessage(entity, ResManager.loadKDString("本项目已有项目初设，如需修改，请对原记录使用单据的修订功能。", "ProjectInitializeSubmitOpPlugin_1", "pmgt-pmfs-opplugin"));
                                continue;
                            }
                        }
                    }
                    //2、wbs"拆分设置"校验：
                    String splitDimension = model.getString("splitdimension");
                    // The dimension is read once per bill and picks the date granularity used for
                    // every sub-row below.
                    for (DynamicObject wbsSplit: model.getDynamicObjectCollection("splitentry")) {
                        Date planStartTime = wbsSplit.getDate("splitentry_planstarttime");
                        Date planEndTime = wbsSplit.getDate("splitentry_planendtime");
                        // Both totals restart at zero for each WBS row, so the sums never mix
                        // rows.
                        BigDecimal allSubPercentage = BigDecimal.ZERO;
                        BigDecimal qty = wbsSplit.getBigDecimal("splitentry_qty");
                        BigDecimal allSubCount = BigDecimal.ZERO;
                        String wbsNumber = wbsSplit.getString("splitentry_wbsnumber");
                        String wbsName = wbsSplit.getString("splitentry_wbsname");
                        DynamicObjectCollection subSplitEntry = wbsSplit.getDynamicObjectCollection("subsplitentry");
                        //2)、3)、期间数量和百分比汇总校验：
                        int index = 1;
                        for(DynamicObject subWbsSplit: subSplitEntry){
                            Date subDate = subWbsSplit.getDate("subdate");
                            BigDecimal subPercentage = subWbsSplit.getBigDecimal("subpercentage");
                            allSubPercentage = allSubPercentage.add(subPercentage);
                            BigDecimal subCount = subWbsSplit.getBigDecimal("subcount");
                            allSubCount = allSubCount.add(subCount);
                            //1)、拆分期间不能超出对应WBS本身的计划开始完成时间，不需要控制不能小于当天，期间可以语气比较；
                            if(subDate != null && (planStartTime == null || planEndTime == null ||
                                    (SplitDimensionEnum.BY_MONTH.getValue().equals(splitDimension) && (DateUtil.compareByMonth(subDate, planStartTime) <0 || DateUtil.compareByMonth(subDate, planEndTime) > 0) ||
                                            SplitDimensionEnum.BY_DAY.getValue().equals(splitDimension) && (DateUtil.compareByDay(subDate, planStartTime) <0 || DateUtil.compareByDay(subDate, planEndTime) > 0) ||
                                            SplitDimensionEnum.BY_HOUR.getValue().equals(splitDimension) && (DateUtil.compareByHour(subDate, planStartTime) <0 || DateUtil.compareByHour(subDate, planEndTime) > 0)))){
                                // A warning lets the user confirm and continue. It fires when a
                                // sub-row has a date and either plan date is missing, or the
                                // DateUtil comparison for the chosen dimension puts it before the
                                // start or after the end. A dimension value matching none of the
                                // three enums skips the range test.
                                this.addWarningMessage(entity, String.format(ResManager.loadKDString("%1$s（%2$s）：明细行%3$s的WBS数量拆分的期间已经与本项计划开始完成时间不匹配，请确认是否继续提交单据？",
                                        "ProjectInitializeSubmitOpPlugin_2", "pmgt-pmfs-opplugin"), wbsNumber, wbsName, index));

                            }
                            // Advances for every sub-row, warned or not, so the index stays
                            // aligned with row order.
                            index++;
                        }
                        //2)、期间设置的百分比汇总必须等于100%；
                        if(subSplitEntry.size() > 0 && allSubPercentage.compareTo(new BigDecimal(100)) != 0){
                            // compareTo ignores scale, so 100.00 counts as 100. For example,
                            // 30+30+40 passes, but 30+30+30=90 gives an error. A row with no
                            // sub-rows skips both total checks.
                            this.addErrorMessage(entity, String.format(ResManager.loadKDString("%1$s(%2$s)WBS数量拆分设置的期间百分比汇总不等于100，请修改。",
                                    "ProjectInitializeSubmitOpPlugin_3", "pmgt-pmfs-opplugin"), wbsNumber, wbsName));
                        }
                        //3)、期间的数量汇总，必须等于WBS数量拆分表中对应WBS的数量。
                        if(subSplitEntry.size() > 0 && allSubCount.compareTo(qty) != 0){
                            // The sum must equal splitentry_qty exactly. For example, qty 12 with
                            // sub counts 5 and 6 totals 11 and gives an error. Both errors can be
                            // added for the same row, and checking goes on with the remaining WBS
                            // rows.
                            this.addErrorMessage(entity, String.format(ResManager.loadKDString("%1$s(%2$s)WBS数量拆分设置的期间数量汇总不等于项目拆分设置中对应WBS的数量。",
                                    "ProjectInitializeSubmitOpPlugin_4", "pmgt-pmfs-opplugin"), wbsNumber, wbsName));
                        }
                    }
                }
            }
        });
    }
}
