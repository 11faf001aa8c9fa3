package com.soldenix.cdolib.servicebus;

import com.soldenix.cdolib.base.IService;
import com.soldenix.cdolib.base.IServiceBus;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;

/**
 * 描述:服务前层代理
 */
public interface IPrefixTransService {
	// 定义CDO的服务名称键值
	public final static String SERVICENAME_KEY = "strServiceName";
	// 定义CDO的事务名称键值
	public final static String TRANSNAME_KEY = "strTransName";

	/**
	 * 功能:在绑定工程前，设置该服务对象所属的服务工厂。
	 * 
	 * @param servicePlugin
	 *            ServicePlugin
	 */
	void setServicePlugin(ServicePlugin servicePlugin);

	/**
	 * 功能:在绑定工程前，设置该服务对象所属的服务总线。
	 * 
	 * @param serviceBus
	 *            IServiceBus
	 */
	void setServiceBus(IServiceBus serviceBus);

	/**
	 * 功能:在绑定工程前，设置该服务对象所属的服务。
	 * 
	 * @param service
	 *            IService
	 */
	void setService(IService service);

	/**
	 * 功能:在该服务对象绑定工程完毕后，进行初始化。
	 * 
	 * @param loader
	 *            ClassLoader
	 * @return Return
	 */
	public Return init(ClassLoader loader);

	/**
	 * 功能:释放该事务服务对象所需要的资源。
	 */
	public void destroy();

	/**
	 * 功能:处理传入的事务
	 * 
	 * @param cdoRequest
	 *            CDO
	 * @param cdoResponse
	 *            CDO
	 * @return Return
	 */
	Return handleTrans(CDO cdoRequest, CDO cdoResponse);

	/**
	 * 功能:设置服务名称
	 * 
	 * @param strServiceName
	 *            String
	 */
	public void setServiceName(String strServiceName);

	/**
	 * 功能:返回服务对象的名称。
	 * 
	 * @return String
	 */
	public String getServiceName();
}
