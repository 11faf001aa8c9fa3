/*
 * Abstract base for a service running on its own thread and wired into a service bus through
 * setters for its name, bus, plugin, service object and cluster flag. handleTrans dispatches by
 * reflection: it reads strTransName from the request and invokes the public method of that name on
 * the concrete subclass, passing the request and response. init, destroy, handleEvent and
 * checkToDo are defaults for subclasses to override.
 */
package com.soldenix.cdolib.servicebus;

import com.soldenix.cdolib.base.IActiveService;
import com.soldenix.cdolib.base.IService;
import com.soldenix.cdolib.base.IServiceBus;
import com.soldenix.cdolib.base.IServicePlugin;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.ThreadExt;
import com.soldenix.cdolib.data.cdo.CDO;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ThreadService extends ThreadExt implements IActiveService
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
		String strTransName = cdoRequest
				.getStringValue("strTransName");
		Method method = null;
		try
		{
			// getMethod finds only public methods, inherited ones included, taking exactly (CDO,
			// CDO); e.g. strTransName "query" calls query(cdoRequest, cdoResponse).
			method = this.getClass().getMethod(strTransName,
					new Class[]
					{ CDO.class, CDO.class });
		}
		catch (Exception e)
		{
			// A missing name or method yields null rather than an error Return, so callers must
			// treat null as a request that was not handled.
			return null;
		}
		Return ret = null;
		try
		{
			// A target method that does not return Return fails the cast, and the
			// ClassCastException is wrapped by the last catch.
			ret = (Return) method.invoke(this,
					new Object[]
					{ cdoRequest, cdoResponse });
			return ret;
		}
		catch (InvocationTargetException e)
		{
			// Unwrapping rethrows the exception raised inside the transaction method itself rather
			// than the reflection wrapper.
			throw new RuntimeException(e.getTargetException());
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	// 业务检查是否可以处理
	public Return checkToDo(CDO cdoRequest)
	{
		// The default gives no check result; subclasses override this to vet a request.
		return null;
	}

	// 服务名
	private String strServiceName;

	// 服务总线
	protected IServiceBus serviceBus = null;

	// 服务插件
	protected IServicePlugin servicePlugin = null;

	// 服务处理对象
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
