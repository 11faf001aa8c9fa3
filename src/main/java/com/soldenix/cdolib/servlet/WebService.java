/*
 * Performs the same reflective dispatch as PrefixWebService: "strTransName" from the request CDO
 * names a public method taking (HttpServletRequest, HttpServletResponse, CDO, CDO) on the runtime
 * subclass, which is invoked with the four arguments. It differs in its exception handling: lookup
 * and access problems become null, while an exception thrown inside the handler is rethrown with
 * the transaction name as its message.
 */
package com.soldenix.cdolib.servlet;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 交易处理基类，提供交易分发服务
 */
public abstract class WebService implements IWebService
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
	 * @return 交易执行结果
	 */
    public Return handleTrans(
        HttpServletRequest request,
        HttpServletResponse response,
        CDO cdoRequest,
        CDO cdoResponse)
    {
        String strTransName = cdoRequest.getStringValue("strTransName");
        // A handler must declare exactly these four parameter types, in this order, and be public,
        // since getMethod sees only public methods, inherited ones included.
        Class partypes[] = new Class[4];
        partypes[0] = HttpServletRequest.class;
        partypes[1] = HttpServletResponse.class;
        partypes[2] = CDO.class;
        partypes[3] = CDO.class;
        Method m = null;
        try
        {
            m =
                this.getClass().getMethod(
                    strTransName,
                    partypes);
            // Blocks recursion into this dispatcher, which has the same signature.
            if("handleTrans".equals(m.getName()))
            {
                return null;
            }
        }
        catch(NoSuchMethodException ex)
        {
            // Only NoSuchMethodException and SecurityException become null here; any other
            // exception from getMethod reaches the caller.
            return null;
        }
        catch (SecurityException ex)
        {
            ex.printStackTrace();
            return null;
        }
        Object arglist[] = new Object[4];
        arglist[0] = request;
        arglist[1] = response;
        arglist[2] = cdoRequest;
        arglist[3] = cdoResponse;
        
        try
        {
            return (Return)m.invoke(this, arglist);
        }
        catch(IllegalAccessException ex)
        {
            ex.printStackTrace();
            return null;
        }
        catch(IllegalArgumentException ex)
        {
            ex.printStackTrace();
            return null;
        }

        catch(InvocationTargetException ex)
        {
            // Unwraps the handler's own exception so that it is the direct cause, tagged with the
            // transaction name.
            throw new RuntimeException(strTransName, ex.getCause());
        }
    }
}
