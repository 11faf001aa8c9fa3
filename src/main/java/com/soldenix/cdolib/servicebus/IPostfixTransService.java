package com.soldenix.cdolib.servicebus;

import com.soldenix.cdolib.base.IServiceObject;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;

/**
 * 描述:服务后层代理
 */
public interface IPostfixTransService extends IServiceObject {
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
	 * 功能:当事务已经处理完成后
	 * 
	 * @param cdoRequest
	 *            CDO
	 * @param cdoResponse
	 *            CDO
	 * @param rtn
	 *            Return
	 */
	public void onTransHandled(CDO cdoRequest, CDO cdoResponse, Return rtn);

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
