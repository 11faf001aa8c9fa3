package com.soldenix.cdolib.base;

import com.soldenix.cdolib.data.cdo.CDO;

/**
 * The bus that services call: handleTrans and handleEvent run at once, raiseTrans and raiseEvent
 * queue the request to run after nDelayMS milliseconds.
 */
public interface IServiceBus
{
	public Return handleTrans(CDO cdoRequest, CDO cdoResponse);

	public void handleEvent(CDO cdoEvent);

	/**
	 * Returns without a result; the outcome and response of the queued trans are not handed back
	 * to the caller.
	 */
	public void raiseTrans(CDO cdoRequest, int nDelayMS);

	public void raiseEvent(CDO cdoEvent, int nDelayMS);

	public Return checkToDo(CDO cdoRequest);

	// The data group a SQL trans runs in when neither it nor its data service names one
	public String getDataGroupId();
}
