/*
 * Contract for a client that sends CDO transactions, checks and events to a remote service node,
 * with node ids and start/stop lifecycle.
 */
package com.soldenix.cdolib.business;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;

public interface IServiceClient
{
	public void setLocalNodeId(String strNodeId);
	public String getLocalNodeId();
	public void setRemoteNodeId(String strRemoteNodeId);
	public String getRemoteNodeId();	
	public Return start();
	public void stop();
	public Return checkToDo(CDO cdoRequest);
	public Return handleTrans(
		CDO cdoRequest,
		CDO cdoResponse);
	public Return raiseTrans(CDO cdoRequest);
	public Return raiseEvent(CDO cdoEvent);
}
