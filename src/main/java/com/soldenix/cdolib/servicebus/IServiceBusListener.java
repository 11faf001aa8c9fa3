package com.soldenix.cdolib.servicebus;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;

/**
 * 描述:服务总线监听器
 */
public interface IServiceBusListener {
	/**
	 * 功能:当事务开始时
	 * 
	 * @param strServiceName
	 *            String
	 * @param strTransName
	 *            String
	 * @param cdo
	 *            CDO
	 */
	public void onTransStarted(String strServiceName, String strTransName, CDO cdo);

	/**
	 * 功能:当事务完成时
	 * 
	 * @param strServiceName
	 *            String
	 * @param strTransName
	 *            String
	 * @param cdoRequest
	 *            CDO
	 * @param cdoResponse
	 *            CDO
	 * @param rtn
	 *            Return
	 * @param time
	 *            long
	 */
	public void onTransFinished(String strServiceName, String strTransName, CDO cdoRequest, CDO cdoResponse,
			Return rtn, long time);

	/**
	 * 功能:当事件触发时
	 * 
	 * @param strServiceName
	 *            String
	 * @param strEventName
	 *            String
	 * @param cdo
	 *            CDO
	 */
	public void onEventStarted(String strServiceName, String strEventName, CDO cdo);

	/**
	 * 功能:当事件处理完成后
	 * 
	 * @param cdo
	 *            CDO
	 * @param time
	 *            long
	 */
	public void onEventHandled(CDO cdo, long time);

	/**
	 * 功能:当发现该事务已经被路由时
	 * 
	 * @param strServiceName
	 *            String
	 * @param strActionName
	 *            String
	 * @param strRouteService
	 *            String
	 */
	public void onTransRouted(String strServiceName, String strActionName, String strRouteService);
}
