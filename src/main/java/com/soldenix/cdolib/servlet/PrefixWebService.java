/*
 * Dispatches a transaction by reflection: it reads "strTransName" from the request CDO, looks up a
 * public method of that name on the runtime subclass with the parameters (HttpServletRequest,
 * HttpServletResponse, CDO, CDO), and invokes it on this object. setServlet and setName only store
 * the owning servlet and the configured name in protected fields for subclasses to use.
 */
package com.soldenix.cdolib.servlet;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 交易前缀处理，用于简单的基于web的请求处理
 */
public abstract class PrefixWebService implements IPrefixWebService
{
	protected ICDOServlet servlet;
	protected String strName;
	
	/**
	 * 设置底层Servlet对象
	 * @param servlet 底层ICDOServlet对象
	 */
	public final void setServlet(ICDOServlet servlet)
	{
		this.servlet = servlet;
	}
	/**
	 * 从XML取得的初始化参数Name
	 */
	public void setName(String strName)
	{
		this.strName = strName;
	}
	/**
	 * 从XML取得的初始化参数Name
	 */
	public String getName()
	{
		return strName;
	}
	
	/**
	 * 交易分发接口
	 * @param request 网络层Request对象
	 * @param response 网络层Response对象
	 * @param cdoRequest 输入交易包
	 * @param cdoResponse 输出交易包
	 * @return 交易执行结果，null为没有对应strTransName处理函数，
	 * 否则由交易处理函数返回值决定
	 */
	public Return handleTrans(HttpServletRequest request,
		HttpServletResponse response,
		CDO cdoRequest,
		CDO cdoResponse)
	{
		String strTransName = cdoRequest.getStringValue("strTransName");
		Method m = null;
		try
		{
			m =	this.getClass().getMethod(
				strTransName,
				HttpServletRequest.class, HttpServletResponse.class, CDO.class, CDO.class);
			// handleTrans itself has exactly the handler signature, so a request naming it would
			// re-enter this dispatcher endlessly; it is refused instead.
			if("handleTrans".equals(m.getName()))
			{
				return null;
			}
		}
		catch(Exception ex)
		{
			// Any lookup failure, including a missing method or a null name, returns null, meaning
			// no handler exists.
			return null;
		}

		try
		{
			return (Return)m.invoke(this, request, response, cdoRequest, cdoResponse);
		}
		catch(Exception ex)
		{
			// Handler exceptions arrive wrapped in InvocationTargetException and are wrapped again
			// here.
			throw new RuntimeException(ex);
		}
	}
}
