package com.soldenix.cdolib.database.dataservice;

import com.soldenix.cdolib.base.IService;
import com.soldenix.cdolib.base.IServiceBus;
import com.soldenix.cdolib.base.IServicePlugin;
import com.soldenix.cdolib.base.ITransService;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;

/**
 * 数据服务:一个服务的SQL事务定义(DataService XML的根)及其服务方法
 */
public class DataService implements ITransService {
	protected IServiceBus serviceBus;
	protected IServicePlugin servicePlugin;
	protected IService service;
	protected String strServiceName;

	public void setServiceBus(IServiceBus serviceBus) {
		this.serviceBus = serviceBus;
	}

	public void setServicePlugin(IServicePlugin servicePlugin) {
		this.servicePlugin = servicePlugin;
	}

	public IServicePlugin getServicePlugin() {
		return servicePlugin;
	}

	public void setService(IService service) {
		this.service = service;
	}

	public IService getService() {
		return service;
	}

	public void setServiceName(String strServiceName) {
		this.strServiceName = strServiceName;
	}

	public String getServiceName() {
		return strServiceName;
	}

	public Return init(ClassLoader classLoader) {
		return Return.OK;
	}

	public void destroy() {
	}

	/**
	 * null:本服务没有该事务
	 */
	public Return handleTrans(CDO cdoRequest, CDO cdoResponse) {
		return null;
	}

	public void handleEvent(CDO cdoEvent) {
	}

	public Return checkToDo(CDO cdoRequest) {
		return null;
	}
}
