/*
 * Handles unaudit of project initialization bills. The validator rejects a bill when a higher
 * version derived from it is not yet in CHECKED status, when the stored bill is not the executive
 * version, or when any WBS in its split entries is referenced. Errors do not stop the loop, so one
 * bill can collect several messages. After the transaction, each bill is passed to
 * backOffLastVersion, then marked non-executive and saved.
 */
package kd.pmgt.pmfs.opplugin.initialize;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmfs.business.helper.ProjectInitializeHelper;
import kd.pmgt.pmfs.opplugin.base.AbstractPmfsOperationServicePlugin;

/**
 * 项目初设反审核服务
 */
public class ProjectInitializeUnAuditOpPlugin extends AbstractPmfsOperationServicePlugin {
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// The base class adds its own keys first; the keys added here are appended to that list.
		super.onPreparePropertys(e);
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("version");
		fieldKeys.add("executiveversion");
		fieldKeys.add("resourceprojectinitid");
		fieldKeys.add("splitentry");
		fieldKeys.add("project");
		fieldKeys.add("resourceprojectinitid");
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);
		DynamicObject[] entities = e.getDataEntities();
		for (DynamicObject entity:entities) {
			// Runs before executiveversion is cleared, so the helper gets the entity as it stood
			// when the operation ran.
			ProjectInitializeHelper.getInstance().backOffLastVersion(entity, true);
			entity.set("executiveversion", Boolean.FALSE);
			// Saves the cleared flag on the bill itself, separately from whatever the helper
			// changed.
			SaveServiceHelper.update(entity);
		}
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new AbstractValidator() {
			@Override
			public void validate() {
				ExtendedDataEntity[] dataEntries = this.getDataEntities();
				for(ExtendedDataEntity dataEntity: dataEntries) {
					DynamicObject model = dataEntity.getDataEntity();
					// Looks for bills whose source id is this bill's primary key, i.e. versions
					// derived from it.
					DynamicObject[] highVersionBills = getHighVersionBill(model);
					if(highVersionBills.length > 0){
						this.addErrorMessage(dataEntity, ResManager.loadKDString("反审核失败，本项目已有新版的项目初设，无法反审核。", "ProjectInitializeUnAuditOpPlugin_0", "pmgt-pmfs-opplugin"));
					}
					// Reloads the full stored bill by primary key, so the executive flag and
					// split-entry fields such as resourcewbsid come from saved data rather than
					// only the keys prepared for the operation.
					model = BusinessDataServiceHelper.loadSingle(model.getPkValue(), "pmfs_projectinitialize");
					if(!model.getBoolean("executiveversion")){
						this.addErrorMessage(dataEntity, ResManager.loadKDString("只有执行版本可以进行相关操作。", "ProjectInitializeUnAuditOpPlugin_3", "pmgt-pmfs-opplugin"));
					}

					DynamicObjectCollection splitEntry = model.getDynamicObjectCollection("splitentry");
					for(DynamicObject entry : splitEntry) {
						// An entry with no source WBS id (0) is checked by its own id instead.
						long wbsId = entry.getLong("resourcewbsid") == 0 ? entry.getLong("id"): entry.getLong("resourcewbsid");
						if(ProjectInitializeHelper.getInstance().checkWBSIsRefenced(wbsId)){
							String wbsNumber = entry.getString("splitentry_wbsnumber");
							String wbsName = entry.getString("splitentry_wbsname");
							this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("反审核失败，WBS：%1$s（%2$s）已经被引用，不能反审核。", "ProjectInitializeUnAuditOpPlugin_2", "pmgt-pmfs-opplugin"), wbsNumber, wbsName));
						}
					}
				}
			}
		});
	}
	/**
	 * 获取本项目初设更高版本且非已审核状态的数据
	 */
	protected DynamicObject[] getHighVersionBill(DynamicObject model){
		// For example, if this bill is version 2, a derived version 3 still in draft blocks the
		// unaudit, while a CHECKED version 3 does not. Only ids are loaded, since the caller only
		// tests the array length.
		int version = model.getInt("version");
		QFilter filter = new QFilter("resourceprojectinitid", "=", model.getPkValue())
				.and("version", ">", version)
				.and("billstatus", "!=", StatusEnum.CHECKED.getValue());
		return BusinessDataServiceHelper.load("pmfs_projectinitialize", "id", new QFilter[]{filter});
	}
}
