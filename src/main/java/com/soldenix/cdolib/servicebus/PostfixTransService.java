/*
 * Supplies the shared plumbing for postfix transaction services. It keeps references to the bus,
 * plugin and owning service, plus a name, all stored through final setters that subclasses cannot
 * override. init reports success and destroy does nothing, so a subclass must supply only
 * onTransHandled and may override either hook.
 */
package com.soldenix.cdolib.servicebus;

import com.soldenix.cdolib.base.IService;
import com.soldenix.cdolib.base.IServiceBus;
import com.soldenix.cdolib.base.Return;

public abstract class PostfixTransService implements IPostfixTransService {
	private String strServiceName;
	
	public PostfixTransService() {
	}

	/** 服务总线的引用 */
	protected IServiceBus serviceBus = null;
	/** 服务工厂的引用 */
	protected ServicePlugin servicePlugin = null;
	/** 服务的引用 */
	protected IService service = null;

	/**
	 * serivcebus
	 * 
	 * @param serviceBus
	 *            IServiceBus
	 */
	public final void setServiceBus(IServiceBus serviceBus) {
		this.serviceBus = serviceBus;
	}

	/**
	 * 该方法由SERVICEBUS调用
	 * 
	 * @param servicePlugin
	 *            ServicePlugin
	 */
	public final void setServicePlugin(ServicePlugin servicePlugin) {
		this.servicePlugin = servicePlugin;
	}

	/**
	 * 该方法由SERVICE调用
	 * 
	 * @param service
	 *            IService
	 */
	public final void setService(IService service) {
		this.service = service;
	}

	public final IService getService() {
		return service;
	}
	
	/**
	 * Reports success for any loader, including null; override when a subclass needs real setup.
	 */
	public Return init(ClassLoader loader) {
		return Return.OK;
	}
	
	@Override
	public final void setServiceName(String strServiceName) {
		this.strServiceName = strServiceName;
	}

	@Override
	public final String getServiceName() {
		return strServiceName;
	}

	@Override
	public void destroy() {
		return;
	}

}
