/*
 * Abstract base for a transaction service: the bus, plugin, service and name are injected through
 * final setters, and subclasses add public transaction methods. handleTrans reads "strTransName"
 * from the request and calls, by reflection, the public method of that name taking (CDO request,
 * CDO response), returning its Return. init, destroy, handleEvent and checkToDo are no-op or
 * constant defaults that subclasses override as needed.
 */
package com.soldenix.cdolib.servicebus;

import com.soldenix.cdolib.base.IService;
import com.soldenix.cdolib.base.IServiceBus;
import com.soldenix.cdolib.base.IServicePlugin;
import com.soldenix.cdolib.base.ITransService;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 抽象类，实现了ITransService接口， 以利于对ITransService的标准定制。
 *
 */
public abstract class TransService implements ITransService
{

  protected IServiceBus serviceBus = null;

  protected IServicePlugin servicePlugin = null;

  protected IService service = null;

  private String strServiceName;

  /**
   * 不能覆盖本函数
   *
   * @param bus IServiceBus
   */
  public final void setServiceBus(IServiceBus bus)
  {
    this.serviceBus = bus;
  }

  /**
   * 不能覆盖本函数
   *
   * @param plugin IServicePlugin
   */
  public final void setServicePlugin(IServicePlugin plugin)
  {
    this.servicePlugin = plugin;
  }

  /**
   * 不能覆盖本函数
   *
   * @param service IService
   */
  public final void setService(IService service)
  {
    this.service = service;
  }

  /**
   * 不能覆盖本函数
   *
   * @return IService
   */
  public final IService getService()
  {
    return this.service;
  }

  public Return init(ClassLoader loader)
  {
    // 缺省实现，如果服务启动时，需要做初始化工作，请覆盖此函数
    return Return.OK;
  }

  /**
   * 不能覆盖本函数
   *
   * @param name String
   */
  public final void setServiceName(String name)
  {
    this.strServiceName = name;
  }

  /**
   * 不能覆盖本函数
   *
   * @return String
   */
  public final String getServiceName()
  {
    return this.strServiceName;
  }

  public void destroy()
  {
    //缺省实现，由具体子类进行具体实现。
  }

  public Return handleTrans(CDO cdoRequest, CDO cdoResponse)
  {
    String strTransName = cdoRequest.getStringValue("strTransName");
    Method method = null;
    Return ret = null;
    try
    {
      // getMethod sees only public methods, inherited ones included, so a transaction method must
      // be public with exactly two CDO parameters to be found.
      method = getClass().getMethod(strTransName, new Class[]
                                    {CDO.class, CDO.class});
    }
    catch (Exception e)
    {
      // Any lookup failure, such as an unknown or null name, gives null instead of an exception,
      // so callers must treat null as "no such transaction".
      return null;
    }

    try
    {
      ret = (Return) method.invoke(this, new Object[]
                                   {cdoRequest, cdoResponse});
    }
    catch (InvocationTargetException ex)
    {
      // Unwraps the reflective wrapper so the RuntimeException's cause is the exception thrown by
      // the transaction method itself.
      throw new RuntimeException(ex.getTargetException());
    }
    catch (Exception ex1)
    {
      throw new RuntimeException(ex1);
    }
    return ret;

  }

  public void handleEvent(CDO cdoEvent)
  {
    // 缺省实现，如果需要处理事件请覆盖此函数
  }

  /**
   * 处理待办事件
   * 此方法仅由SBUS内部调用，当服务有事务需要在启动后处理。或需要周期性处理某项工作的时候可以使用。
   * 此方法如果返回一个空事务列表，则表明无待处理的事务，如果有待处理的事务，请构造一个新的请求CDO放入其中。
   * @param cdoRequest
   */
  public Return checkToDo(CDO cdoRequest)
  {
    // Unless overridden, this returns null rather than a Return.
    return null;
  }
}
