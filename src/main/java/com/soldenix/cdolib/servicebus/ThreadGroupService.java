/*
 * Base class for active services that also extend a thread group. The service bus supplies its
 * name, bus, plugin and service through the final setters, and then calls handleTrans to dispatch
 * transactions. init, destroy and handleEvent do nothing here, so a subclass overrides only the
 * ones it needs.
 */
package com.soldenix.cdolib.servicebus;

import com.soldenix.cdolib.base.IActiveService;
import com.soldenix.cdolib.base.IService;
import com.soldenix.cdolib.base.IServiceBus;
import com.soldenix.cdolib.base.IServicePlugin;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

//功能涿蓋：1，平台啟動加載；2，平台終止卸載；3，觸發性事件任務驅動；
public abstract class ThreadGroupService extends com.soldenix.cdolib.ext.ThreadGroup
		implements IActiveService{

	protected IServiceBus serviceBus = null;
	protected IServicePlugin servicePlugin = null;  //使用插件
	private String strServiceName;
	protected IService service;
	public final void setServiceName(String strServiceName) {
		this.strServiceName = strServiceName;
	}
	public final String getServiceName() {
		return strServiceName;
	}	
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
	
	public void destroy() {

	}
	
	public void  handleEvent(CDO cdoEvent) {
		
	}
	
	/**
	 * Looks up a public method on the runtime subclass whose name is the request's "strTransName"
	 * and whose parameters are (CDO, CDO), then invokes it. For example, "queryUser" calls
	 * queryUser(cdoRequest, cdoResponse). A missing name or no matching method returns null, not
	 * an error.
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
			ret = (Return) method.invoke(this, cdoRequest, cdoResponse);
		} catch (InvocationTargetException  e) {

			// Unwraps the exception thrown inside the transaction method so the caller sees the
			// real cause.
			throw new RuntimeException(e.getTargetException() );
		}catch(Exception e) {
			throw new RuntimeException(e );
		}
		return ret;
	}
	private boolean bIsCustered = false;
	public boolean isClusterd() {
		return bIsCustered;
	}
	
	public void setClustered(boolean bIsClustered){
		this.bIsCustered = bIsClustered;
	}
}
