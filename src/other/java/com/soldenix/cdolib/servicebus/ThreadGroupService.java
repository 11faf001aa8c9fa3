/*
 * Abstract base for a service built on the library's ThreadGroup type, with the same name, bus,
 * plugin, service-object and cluster-flag wiring as ThreadService. Unlike ThreadService,
 * handleTrans does no reflective dispatch here. The lifecycle and event methods are empty defaults
 * for subclasses to override.
 */
package com.soldenix.cdolib.servicebus;

import com.soldenix.cdolib.base.IActiveService;
import com.soldenix.cdolib.base.IService;
import com.soldenix.cdolib.base.IServiceBus;
import com.soldenix.cdolib.base.IServicePlugin;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;

//--------------------------------------------------------------------------
//类名：
//	ThreadGroupService
//功能：
//	一个服务
//--------------------------------------------------------------------------
public abstract class ThreadGroupService extends com.soldenix.cdolib.ext.ThreadGroup implements IActiveService
{

	// 设置 服务名
	public final void setServiceName(String strServiceName)
	{
		this.strServiceName = strServiceName;
	}

	// 取 服务名
	public final String getServiceName()
	{
		return this.strServiceName;
	}

	// 设置 服务总线
	public final void setServiceBus(IServiceBus serviceBus)
	{
		this.serviceBus = serviceBus;
	}

	// 设置 服务插件
	public final void setServicePlugin(IServicePlugin servicePlugin)
	{
		this.servicePlugin = servicePlugin;
	}

	// 设置 服务
	public final void setService(IService service)
	{
		this.service = service;
	}

	// 取 服务
	public final IService getService()
	{
		return service;
	}
	
	// 初始化
	public Return init(ClassLoader classLoader)
	{
		// Reports success without doing any work, so a subclass that does not override this always
		// initialises.
		return Return.OK;
	}

	// 终止
	public void destroy()
	{
	}

	// 事件处理
	public void handleEvent(CDO cdoEvent)
	{
	}

	// 交易处理
	public Return handleTrans(CDO cdoRequest, CDO cdoResponse)
	{
		// Returns null for every request; a subclass must override this to process transactions.
		return null;
	}

	// 服务名
	private String strServiceName;

	// 服务总线
	protected IServiceBus serviceBus = null;

	// 服务插件
	protected IServicePlugin servicePlugin = null;

	// 模块对象
	protected IService service;

	/**
	 * Defaults to false; isClusterd and setClustered only read and write it.
	 */
	private boolean bIsCustered = false;

	// 是否集群
	public boolean isClusterd()
	{
		return this.bIsCustered;
	}

	// 设置 是否集群
	public void setClustered(boolean bIsClustered)
	{
		this.bIsCustered = bIsClustered;
	}

}
