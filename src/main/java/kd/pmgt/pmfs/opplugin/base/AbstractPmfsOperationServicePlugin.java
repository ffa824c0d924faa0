package kd.pmgt.pmfs.opplugin.base;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

/**
 * Base of this module's operation plug-ins.
 */
public abstract class AbstractPmfsOperationServicePlugin extends AbstractOperationServicePlugIn {
}
