package com.soldenix.cdolib.servlet;

/**
 * 交易后期处理基类: a postfix web service sees each handled trans after the web service or the
 * servlet has answered it (onTransHandled, or the methods its OnTrans entries name)
 */
public abstract class PostfixWebService implements IPostfixWebService
{
	/**
	 * Stays null until setServlet is called.
	 */
	protected ICDOServlet servlet;
	protected String strName;
	
	/**
	 * 设置底层Servlet对象
	 * @param servlet 底层ICDOServlet对象
	 */
	public final void setServlet(ICDOServlet servlet)
	{
		// It is final so subclasses cannot change how the servlet is attached.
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
}
