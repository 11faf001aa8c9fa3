/*
 * Base class for transaction services that are not thread groups. They are wired by setters in the
 * same way and dispatch each request by name to a public (CDO, CDO) method of the concrete class.
 * checkToDo returns null unless overridden.
 */
package com.soldenix.cdolib.servicebus;

import com.soldenix.cdolib.base.IService;
import com.soldenix.cdolib.base.IServiceBus;
import com.soldenix.cdolib.base.IServicePlugin;
import com.soldenix.cdolib.base.ITransService;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class TransService implements ITransService{
	
	private String strServiceName;
	protected IServiceBus serviceBus = null;
	protected IServicePlugin servicePlugin = null;  //使用插件
	protected IService service = null;
	public final void setServiceBus(IServiceBus serviceBus) {
		this.serviceBus = serviceBus;
	}
	public final void setServicePlugin(IServicePlugin servicePlugin) {
		this.servicePlugin = servicePlugin;
	}
	public final void setService(IService service) {
		this.service = service;
	}	
	public final IService getService() {
		return service;
	}
	public Return init(ClassLoader classLoader) {
		return Return.OK;
	}
	public final void setServiceName(String strServiceName) {
		this.strServiceName = strServiceName;
	}	
	public final String getServiceName() {
		return strServiceName;
	}
	public void destroy() {

	}
	
	/**
	 * Resolves the handler by reflection from the request's "strTransName" value. If that lookup
	 * fails for any reason, the method returns null. That includes a null name.
	 */
	public Return handleTrans(CDO cdoRequest, CDO cdoResponse) {
		Return ret = null;
		String strTransName = cdoRequest.getStringValue("strTransName");
		Method method = null; // 获取请求的方法
		try {
			Class<?> [] parameter = { CDO.class ,CDO.class};
			method = this.getClass().getMethod(strTransName, parameter);
		}catch(Exception e) {
			return null;
		}
		try {
			// A handler declared void makes ret null. If the handler returns a non-Return value,
			// the cast fails and the catch below wraps that failure.
			ret = (Return) method.invoke(this, cdoRequest, cdoResponse);
		} catch (InvocationTargetException  e) {
			throw new RuntimeException(e.getTargetException());
		}catch(Exception e) {
			throw new RuntimeException(e);
		}
		return ret;
	}
	
	public void  handleEvent(CDO cdoEvent) {
		
	}
	
	/**
	 * Returns null unless a subclass overrides it.
	 */
	public Return checkToDo(CDO cdoRequest) {
		return null;
	}
}
