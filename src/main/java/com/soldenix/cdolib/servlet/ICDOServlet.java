package com.soldenix.cdolib.servlet;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* 基于CDO的底层servlet接口
* */
public interface ICDOServlet
{
	/**
	 * 服务分发服务
	 * @param objRequest 网络层请求对象
	 * @param objResponse 网络层响应对象
	 * @param cdoRequest 请求数据包对象
	 * @param cdoResponse 响应数据包对象
	 */
	public Return handleTrans(
		HttpServletRequest objRequest,
		HttpServletResponse objResponse,
		CDO cdoRequest,
		CDO cdoResponse);
}
