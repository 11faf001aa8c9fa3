package com.soldenix.cdolib.base;

/**
 * A trans service with threads of its own, started and stopped with its service unless it is
 * clustered.
 */
public interface IActiveService extends ITransService, IActiveObject {
	public boolean isClusterd();

	/**
	 * A clustered service is not started and stopped along with its service.
	 */
	public void setClustered(boolean bIsClustered);
}
