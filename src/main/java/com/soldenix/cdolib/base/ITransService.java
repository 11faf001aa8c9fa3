package com.soldenix.cdolib.base;

import com.soldenix.cdolib.data.cdo.CDO;

/**
 * A service object that the bus creates by class name, hands its references to, initialises and
 * calls with the transactions, events and checks of its service.
 */
public interface ITransService {
	public void setServiceName(String strServiceName);

	public String getServiceName();

	public void setServiceBus(IServiceBus serviceBus);

	public void setServicePlugin(IServicePlugin servicePlugin);

	public void setService(IService service);

	public IService getService();

	/**
	 * Called after the setters have handed over the bus, plugin and service; a non-zero code means
	 * initialisation failed.
	 */
	public Return init(ClassLoader classLoader);

	public void destroy();

	public Return handleTrans(CDO cdoRequest, CDO cdoResponse);

	public void handleEvent(CDO cdoEvent);

	public Return checkToDo(CDO cdoRequest);
}
