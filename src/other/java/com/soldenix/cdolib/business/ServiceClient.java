/*
 * Forwards CDO requests and events either to an in-process IServiceBus, when one was given to the
 * constructor, or to a remote URL over HTTP, sending the request as XML in URL or form parameters.
 * Before each HTTP call the local node id, if set, is appended to the request's "$strRoutePath$"
 * field. GET or POST is chosen by length, and a "cdo-method" header names the operation.
 * handleTrans can also use LocalCache, keyed through LocalCacheConfig. It stores bus results and
 * parsed remote replies in one shape, holding "cdoResponse" and "cdoReturn", which its final
 * unpacking reads back.
 */
package com.soldenix.cdolib.business;

import com.soldenix.cdolib.base.IServiceBus;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.cache.LocalCache;
import com.soldenix.cdolib.cache.LocalCacheConfig;
import com.soldenix.cdolib.cache.localcache.Trans;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.data.cdo.ValueField;
import com.soldenix.cdolib.net.HttpClient;

import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ServiceClient
  implements IServiceClient
{
  private static Logger logger = Logger.getLogger(ServiceClient.class);
  /**
   * Base endpoint: the prefix of GET query strings and the target of POST bodies.
   */
  private String strURL;
  /**
   * Charset given to URLEncoder by handleTrans, handleEvent and checkToDo; raiseEvent always uses
   * "utf-8".
   */
  private String strURLEncoding;
  /**
   * When non-null, every operation delegates here and no HTTP call is made.
   */
  private IServiceBus serviceBus;
  /**
   * Created only by the two URL constructors, so HTTP paths depend on those.
   */
  private HttpClient httpClient;
  /**
   * Stays null unless a cache-resource constructor ran; null disables caching in handleTrans.
   */
  private LocalCacheConfig lcConfig;
  /**
   * When non-null, appended as the latest hop of "$strRoutePath$" before each HTTP call.
   */
  private String strLocalNodeId;
  /**
   * Only stored and returned; none of the methods here reads it.
   */
  private String strRemoteNodeId;
  
  public String getURL()
  {
    return this.strURL;
  }
  
  public void setLocalNodeId(String strLocalNodeId)
  {
    this.strLocalNodeId = strLocalNodeId;
  }
  
  public String getLocalNodeId()
  {
    return this.strLocalNodeId;
  }
  
  public void setRemoteNodeId(String strRemoteNodeId)
  {
    this.strRemoteNodeId = strRemoteNodeId;
  }
  
  public String getRemoteNodeId()
  {
    return this.strRemoteNodeId;
  }
  
  /**
   * Opens nothing; the HTTP client or bus is already set by the constructor.
   */
  public Return start()
  {
    return Return.OK;
  }
  
  public void stop() {}
  
  /**
   * Only the bus path exists; without a bus an error is logged and null is returned, so callers
   * must check for null.
   */
  public Return raiseTrans(CDO cdoRequest)
  {
    String strServiceName = cdoRequest.getStringValue("strServiceName");
    String strTransName = cdoRequest.getStringValue("strTransName");
    if (this.serviceBus != null)
    {
      this.serviceBus.raiseTrans(cdoRequest, 0);
      return Return.OK;
    }
    logger.error("raiseTrans " + strServiceName + ":" + strTransName + " failed, serviceclient http raiseTrans now not implemented!");
    return null;
  }
  
  /**
   * Order: cache lookup, then bus or HTTP on a miss, then cache store, then copying the cached or
   * received "cdoResponse" fields into cdoResponse and building the Return from "cdoReturn".
   */
  public Return handleTrans(CDO cdoRequest, CDO cdoResponse)
  {
    String strServiceName = cdoRequest.getStringValue("strServiceName");
    String strTransName = cdoRequest.getStringValue("strTransName");
    String strKey = null;
    Trans trans = null;
    CDO cdoTemp = null;
    if (this.lcConfig != null)
    {
      trans = this.lcConfig.getConfigItem(strServiceName, strTransName);
      if (trans != null)
      {
        // The key is the object name followed by each key field's value, dot-separated; object
        // "User" with one key field valued "5" gives "User.5".
        StringBuilder strbKey = new StringBuilder(100);
        strbKey.append(trans.getObjectName());
        int nKeyIdCount = trans.getKeyIdCount();
        try
        {
          for (int i = 0; i < nKeyIdCount; i++)
          {
            strbKey.append('.');
            String strKeyItem = cdoRequest.getStringValue(trans.getKeyId(i));
            strbKey.append(strKeyItem);
          }
          strKey = strbKey.toString();
          cdoTemp = (CDO) LocalCache.getInstance().get(strKey);
        }
        catch (Exception e)
        {
          // A failure here only means a cache miss; if it happened before the key was built,
          // strKey stays null and nothing is cached later.
          logger.warn("LocalCache config error: " + e.getMessage(), e);
        }
      }
    }
    if (cdoTemp == null)
    {
      if (this.serviceBus != null)
      {
        Return ret = this.serviceBus.handleTrans(cdoRequest, cdoResponse);
        // A null result passes through and is never cached.
        if (ret == null) {
          return null;
        }
        if (strKey != null)
        {
          // Wraps the bus result in the same shape a remote reply carries, so later cache hits
          // unpack it at the end of this method.
          cdoTemp = new CDO();
          cdoTemp.setCDOValue("cdoResponse", cdoResponse);
          cdoTemp.setCDOValue("cdoReturn", ret.toCDO());
          LocalCache.getInstance().put(strKey, cdoTemp, trans.getLife(), trans.getAbsolute());
        }
        // Returned directly; the bus has already filled cdoResponse, so the unpacking below is
        // skipped.
        return ret;
      }
      if (this.strLocalNodeId != null)
      {
        String strRoutePath = "";
        try
        {
          // If the read fails, the path stays empty and this node becomes the first hop; a path
          // "A" with node "B" becomes "A>B".
          strRoutePath = cdoRequest.getStringValue("$strRoutePath$");
        }
        catch (Exception e) {}
        if (strRoutePath.length() > 0) {
          strRoutePath = strRoutePath + '>';
        }
        strRoutePath = strRoutePath + this.strLocalNodeId;
        cdoRequest.setStringValue("$strRoutePath$", strRoutePath);
      }
      String strResponse = null;
      try
      {
        String strRequest = cdoRequest.toXML();
        String strURL = null;
        // A GET URL is built only for XML under 1024 characters; the full URL is checked again
        // below, because the prefix and encoding can grow it, e.g. 900 characters of XML encoding
        // to 1500.
        if (strRequest.length() < 1024) {
          strURL = this.strURL + "?strServiceName=" + strServiceName + "&strTransName=" + strTransName + "&$$CDORequest$$=" + URLEncoder.encode(strRequest, this.strURLEncoding);
        }
        HashMap<String,String> hmHeader = new HashMap<>();
        hmHeader.put("cdo-method", "handleTrans");
        if ((strURL != null) && (strURL.length() < 1024)) {
          strResponse = this.httpClient.getForText(strURL, hmHeader);
        } else {
          // Fallback sends the same three parameters as a form body.
          strResponse = this.httpClient.postForText(this.strURL, "strServiceName=" + strServiceName + "&strTransName=" + strTransName + "&$$CDORequest$$=" + URLEncoder.encode(strRequest, this.strURLEncoding), hmHeader);
        }
      }
      catch (Exception ex)
      {
        logger.error(ex.getMessage(), ex);
        // Transport or encoding failures give null rather than an error Return.
        return null;
      }
      if (strResponse.length() == 0) {
        return null;
      }
      cdoTemp = CDO.fromXML(strResponse);
      if (cdoTemp == null) {
        // Unparseable XML yields code -1 instead of null.
        return Return.valueOf(-1, "Invalid response");
      }
      if (strKey != null) {
        // The whole parsed reply is cached, so it must already hold "cdoResponse" and "cdoReturn".
        LocalCache.getInstance().put(strKey, cdoTemp, trans.getLife(), trans.getAbsolute());
      }
    }
    try
    {
      CDO cdoResp = cdoTemp.getCDOValue("cdoResponse");
      int nCount = cdoResp.getFieldCount();
      for (int i = 0; i < nCount; i++)
      {
        ValueField field = cdoResp.getFieldAt(i);
        // Copies field by field into the caller's object; any exception is swallowed, so a reply
        // without "cdoResponse" leaves cdoResponse unchanged.
        cdoResponse.setObjectExt(field.getName(), field.getObject());
      }
    }
    catch (Exception e) {}
    CDO cdoReturn = cdoTemp.getCDOValue("cdoReturn");
    // The reply's "cdoReturn" must carry nCode, strText and strInfo.
    return new Return(cdoReturn.getIntegerValue("nCode"), cdoReturn.getStringValue("strText"), cdoReturn.getStringValue("strInfo"));
  }
  
  /**
   * Fire-and-forget: any reply text is discarded and failures are only logged, so callers learn
   * nothing of the outcome.
   */
  public void handleEvent(CDO cdoEvent)
  {
    String strServiceName = cdoEvent.getStringValue("strServiceName");
    String strTransName = cdoEvent.getStringValue("strTransName");
    if (this.serviceBus != null)
    {
      this.serviceBus.handleEvent(cdoEvent);
    }
    else
    {
      if (this.strLocalNodeId != null)
      {
        String strRoutePath = "";
        try
        {
          strRoutePath = cdoEvent.getStringValue("$strRoutePath$");
        }
        catch (Exception e) {}
        if (strRoutePath.length() > 0) {
          strRoutePath = strRoutePath + '>';
        }
        strRoutePath = strRoutePath + this.strLocalNodeId;
        cdoEvent.setStringValue("$strRoutePath$", strRoutePath);
      }
      try
      {
        String strRequest = cdoEvent.toXML();
        String strURL = null;
        if (strRequest.length() < 1024) {
          strURL = this.strURL + "?strServiceName=" + strServiceName + "&strTransName=" + strTransName + "&$$CDORequest$$=" + URLEncoder.encode(strRequest, this.strURLEncoding);
        }
        HashMap<String,String> hmHeader = new HashMap<>();
        hmHeader.put("cdo-method", "handleEvent");
        if ((strURL != null) && (strURL.length() < 1024)) {
          this.httpClient.getForText(strURL, hmHeader);
        } else {
          this.httpClient.postForText(this.strURL, "strServiceName=" + strServiceName + "&strTransName=" + strTransName + "&$$CDORequest$$=" + URLEncoder.encode(strRequest, this.strURLEncoding), hmHeader);
        }
      }
      catch (Exception ex)
      {
        logger.error(ex.getMessage(), ex);
      }
    }
  }
  
  /**
   * Same transport as handleEvent, but it reports the outcome: OK once the call returns, or -1
   * with the exception's message and the exception.
   */
  public Return raiseEvent(CDO cdoEvent)
  {
    String strServiceName = cdoEvent.getStringValue("strServiceName");
    String strTransName = cdoEvent.getStringValue("strTransName");
    if (this.serviceBus != null)
    {
      this.serviceBus.raiseEvent(cdoEvent, 0);
      return Return.OK;
    }
    if (this.strLocalNodeId != null)
    {
      String strRoutePath = "";
      try
      {
        strRoutePath = cdoEvent.getStringValue("$strRoutePath$");
      }
      catch (Exception e) {}
      if (strRoutePath.length() > 0) {
        strRoutePath = strRoutePath + '>';
      }
      strRoutePath = strRoutePath + this.strLocalNodeId;
      cdoEvent.setStringValue("$strRoutePath$", strRoutePath);
    }
    try
    {
      String strRequest = cdoEvent.toXML();
      String strURL = null;
      if (strRequest.length() < 1024) {
        strURL = this.strURL + "?strServiceName=" + strServiceName + "&strTransName=" + strTransName + "&$$CDORequest$$=" + URLEncoder.encode(strRequest, "utf-8");
      }
      HashMap<String,String> hmHeader = new HashMap<>();
      hmHeader.put("cdo-method", "raiseEvent");
      if ((strURL != null) && (strURL.length() < 1024)) {
        this.httpClient.getForText(strURL, hmHeader);
      } else {
        this.httpClient.postForText(this.strURL, "strServiceName=" + strServiceName + "&strTransName=" + strTransName + "&$$CDORequest$$=" + URLEncoder.encode(strRequest, "utf-8"), hmHeader);
      }
      return Return.OK;
    }
    catch (Exception ex)
    {
      logger.error(ex.getMessage(), ex);
      return Return.valueOf(-1, ex.getMessage(), ex);
    }
  }
  
  /**
   * Like handleTrans without caching or response copying; only "cdoReturn" of the reply is read,
   * and transport failures give code -1 rather than null.
   */
  public Return checkToDo(CDO cdoRequest)
  {
    String strServiceName = cdoRequest.getStringValue("strServiceName");
    String strTransName = cdoRequest.getStringValue("strTransName");
    if (this.serviceBus != null)
    {
      Return ret = this.serviceBus.checkToDo(cdoRequest);
      return ret;
    }
    if (this.strLocalNodeId != null)
    {
      String strRoutePath = "";
      try
      {
        strRoutePath = cdoRequest.getStringValue("$strRoutePath$");
      }
      catch (Exception e) {}
      if (strRoutePath.length() > 0) {
        strRoutePath = strRoutePath + '>';
      }
      strRoutePath = strRoutePath + this.strLocalNodeId;
      cdoRequest.setStringValue("$strRoutePath$", strRoutePath);
    }
    String strResponse = null;
    try
    {
      String strRequest = cdoRequest.toXML();
      String strURL = null;
      if (strRequest.length() < 1024) {
        strURL = this.strURL + "?strServiceName=" + strServiceName + "&strTransName=" + strTransName + "&$$CDORequest$$=" + URLEncoder.encode(strRequest, this.strURLEncoding);
      }
      HashMap<String,String> hmHeader = new HashMap<>();
      hmHeader.put("cdo-method", "checkToDo");
      if ((strURL != null) && (strURL.length() < 1024)) {
        strResponse = this.httpClient.getForText(strURL, hmHeader);
      } else {
        strResponse = this.httpClient.postForText(this.strURL, "strServiceName=" + strServiceName + "&strTransName=" + strTransName + "&$$CDORequest$$=" + URLEncoder.encode(strRequest, this.strURLEncoding), hmHeader);
      }
    }
    catch (Exception ex)
    {
      logger.error(ex.getMessage(), ex);
      return Return.valueOf(-1, ex.getMessage());
    }
    if (strResponse.length() == 0) {
      return null;
    }
    CDO cdoTemp = CDO.fromXML(strResponse);
    if (cdoTemp == null) {
      return Return.valueOf(-1, "Invalid response");
    }
    CDO cdoReturn = cdoTemp.getCDOValue("cdoReturn");
    return new Return(cdoReturn.getIntegerValue("nCode"), cdoReturn.getStringValue("strText"), cdoReturn.getStringValue("strInfo"));
  }
  
  /**
   * HTTP mode without caching.
   */
  public ServiceClient(String strURL, String strURLEncoding)
  {
    this.strURL = strURL;
    this.strURLEncoding = strURLEncoding;
    this.httpClient = new HttpClient();
  }
  
  public ServiceClient(String strURL, String strURLEncoding, String strCacheConfigXMLResource, String strResourceEncoding, ClassLoader classLoader)
  {
    if (classLoader == null) {
      // A null loader falls back to the one that loaded this class when the cache resource is
      // resolved.
      classLoader = getClass().getClassLoader();
    }
    this.strURL = strURL;
    this.strURLEncoding = strURLEncoding;
    this.lcConfig = new LocalCacheConfig(strCacheConfigXMLResource, strResourceEncoding, classLoader);
    this.httpClient = new HttpClient();
  }
  
  /**
   * Bus mode: no HttpClient is created, so every call relies on the bus being non-null.
   */
  public ServiceClient(IServiceBus serviceBus)
  {
    this.serviceBus = serviceBus;
  }
  
  public ServiceClient(IServiceBus serviceBus, String strCacheConfigXMLResource, String strResourceEncoding, ClassLoader classLoader)
  {
    if (classLoader == null) {
      classLoader = getClass().getClassLoader();
    }
    this.serviceBus = serviceBus;
    // Caching applies only to handleTrans; the other bus calls ignore lcConfig.
    this.lcConfig = new LocalCacheConfig(strCacheConfigXMLResource, strResourceEncoding, classLoader);
  }
}
