/*
 * Gives subclasses a way to dispatch a request by name. handleTrans reads strTransName from the
 * request CDO and looks up a public method of that name on the subclass. The method must take
 * request, response, request CDO and response CDO. That method is called, and its Return is handed
 * back. setServlet and setName store the owning servlet and the access name for subclasses to use.
 */
package com.soldenix.cdolib.servlet;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <pre>
 * <code>IPrefixWebService</code>接口实现：
 * 按请求中的strTransName反射调用同名方法
 *
 * 类名：com.soldenix.cdolib.servlet.PrefixWebService
 *
 */
public abstract class PrefixWebService implements IPrefixWebService {
    
    //********************************************************************
    // 变量定义
    //********************************************************************
    
    //所在的Servlet
    protected ICDOServlet servlet;
    
    //访问的名字
    protected String strName;
    
    //********************************************************************
    // 公开函数
    //********************************************************************
    
    //--使用Servlet提供的服务----------------------------------------------
    @Override
    public final void setServlet(ICDOServlet servlet) {
        this.servlet = servlet;
    }
    
    @Override
    public void setName(String strName){this.strName=strName;}
    
    @Override
    public String getName(){return this.strName;}
    
    //--处理同步事务------------------------------------------------------
    @Override
    public Return handleTrans(HttpServletRequest request,
                              HttpServletResponse response,
                              CDO cdoRequest, CDO cdoResponse) {
        
        Method method = null;
        // This name picks which method runs, so every public method with the four-argument
        // signature can be called this way.
        String strTransName = cdoRequest.getStringValue("strTransName");
        try {
            // getMethod finds only public methods, including inherited ones. A null name, an
            // unknown name or a different signature throws, and the catch below turns that into a
            // null result.
            method = this.getClass().getMethod(strTransName, new Class[]{
                            HttpServletRequest.class,
                            HttpServletResponse.class,
                            CDO.class,
                            CDO.class});
            // Refusing handleTrans itself keeps a request from making this method call itself
            // again.
            if ("handleTrans".equals(method.getName())) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        
        //调用该方法
        Return ret = null;
        try {
            // A method that returns something other than Return fails the cast. Errors thrown
            // inside the target come wrapped in InvocationTargetException; both end in the
            // RuntimeException below.
            ret = (Return) method.invoke(this, new Object[]{
                            request,
                            response,
                            cdoRequest,
                            cdoResponse});
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return ret;
    }
}
