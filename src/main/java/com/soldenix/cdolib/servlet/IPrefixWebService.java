package com.soldenix.cdolib.servlet;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 基于WebService的服务请求接口
 */
public interface IPrefixWebService
{
	/**
	 * 从底层Servlet取得服务对象
	 * @param servlet 底层ICDOServlet对象
	 */
	public void setServlet(ICDOServlet servlet);

	/**
	 * 从XML取得的初始化参数Name
	 */
	public void setName(String strName);
	
	/**
	 * 从XML取得的初始化参数Name
	 */
	public String getName();

	/**
	 * 交易分发接口
	 * @param objRequest 网络层Request
	 * @param objResponse 网络层Response
	 * @param cdoRequest 请求CDO
	 * @param cdoResponse 响应CDO
	 * @return 处理结果，为null则交易分发失败，为0则为成功，否则为失败
	 */
    public Return handleTrans(
    HttpServletRequest objRequest,
        HttpServletResponse objResponse,
        CDO cdoRequest,
        CDO cdoResponse);
}
