/*
 * Gives prefix transaction services the same base as the postfix one: bus, plugin and
 * owning-service references and a service name, stored by final setters. By default init reports
 * Return.OK and destroy does nothing. handleTrans stays abstract, so each subclass decides what
 * its prefix step returns.
 */
package com.soldenix.cdolib.servicebus;

import com.soldenix.cdolib.base.IService;
import com.soldenix.cdolib.base.IServiceBus;
import com.soldenix.cdolib.base.Return;

import org.apache.log4j.Logger;

public abstract class PrefixTransService implements IPrefixTransService {
	private Logger logger=Logger.getLogger(PrefixTransService.class);
	private String strServiceName;
	
	public PrefixTransService() {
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

	/**
	 * Exposes the owning service to subclasses; it stays null until setService runs.
	 */
	public final IService getService() {
		return service;
	}
	
	/**
	 * Success by default, so a subclass with nothing to prepare need not override it.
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
