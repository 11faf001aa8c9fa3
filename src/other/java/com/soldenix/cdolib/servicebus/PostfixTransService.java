package com.soldenix.cdolib.servicebus;

import com.soldenix.cdolib.base.IService;
import com.soldenix.cdolib.base.IServiceBus;
import com.soldenix.cdolib.base.Return;

/**
 * 横切服务基类
 */
public abstract class PostfixTransService implements IPostfixTransService
{
    /**
     * Fields are filled by the setters, with no checks, before the service is used.
     */
    private String strServiceName;
    protected IServiceBus serviceBus = null;
    protected ServicePlugin servicePlugin = null;
	protected IService service = null;

	/**
	 * 构造方法
	 */
	public PostfixTransService()
    {
    }
    
	/**
	 * 设置服务总线
	 * @param serviceBus 服务总线
	 */
    public final void setServiceBus(IServiceBus serviceBus)
    {
    	this.serviceBus = serviceBus;
	}
    
    /**
     * 设置业务插件
     * @param servicePlugin 业务插件
     */
    public final void setServicePlugin(ServicePlugin servicePlugin)
    {
    	this.servicePlugin = servicePlugin;
	}
    
    /**
     * 设置服务
     * @param service 服务
     */
    public final void setService(IService service)
    {
    	this.service = service;
	}
    
    /**
     * 获取服务
     * @return 服务
     */
    public final IService getService()
    {
    	return service;
    }
    
	/**
	 * 服务初始化接口，子类可覆盖
	 * @param classLoader
	 * @return 初始化结果
	 */
	public Return init(ClassLoader classLoader)
    {
        // Default succeeds without using the loader; override for setup, returning a nonzero code
        // to report failure.
        return Return.OK;
    }

    /**
     * 设置服务名字
     * @param strServiceName 服务名字
     */
	public final void setServiceName(String strServiceName)
	{
		this.strServiceName = strServiceName;	
	}
	
	/**
	 * 获取服务名字
	 * @return strServiceName
	 */
	public final String getServiceName()
	{
		return strServiceName;
	}
	
	/**
	 * 横切服务销毁接口，子类可覆盖
	 */
    public void destroy()
    {
    }
}
