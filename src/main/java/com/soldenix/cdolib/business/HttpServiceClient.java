/*
 * Implements IServiceClient over HTTP. Each operation appends this node's id to the request's
 * $strRoutePath$ field, serializes the CDO to XML and sends it to strURL with a cdo-method header
 * naming the operation. Short requests go by GET with the request in the query string, and longer
 * ones go by POST. handleTrans and checkToDo parse the XML reply into a Return built from its
 * cdoReturn section, and handleTrans also copies the cdoResponse section into the caller's
 * response object. An optional TransCache lets handleTrans serve stored results and record new
 * ones, and start and stop manage that cache together with the FutureExecutor.
 */
package com.soldenix.cdolib.business;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.TransResult;
import com.soldenix.cdolib.cache.TransCache;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.net.HttpClient;
import com.soldenix.cdolib.servicebus.FutureExecutor;

import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class HttpServiceClient implements IServiceClient
{
    private static Logger logger = Logger.getLogger(HttpServiceClient.class);
    /**
     * When non-null, this id is appended to the route path of every outgoing request; when null,
     * the route path is left untouched.
     */
    private String strLocalNodeId;
    /**
     * Only stored and returned here; it is never written into a request.
     */
    private String strRemoteNodeId;

    private String strURL;
    /**
     * Charset used to URL-encode request text and passed to HttpClient for both request and reply.
     * handleEvent and raiseEvent encode the request text with utf-8 instead.
     */
    private String strURLEncoding;
    private HttpClient httpClient;
    /**
     * Null unless the constructor was given a cache config resource.
     */
    private TransCache transCache;
    private FutureExecutor futureExecutor;

    public void setLocalNodeId(String strNodeId)
    {
        strLocalNodeId = strNodeId;
    }
    public String getLocalNodeId()
    {
        return strLocalNodeId;
    }
    public void setRemoteNodeId(String strRemoteNodeId)
    {
        this.strRemoteNodeId = strRemoteNodeId;
    }
    public String getRemoteNodeId()
    {
        return strRemoteNodeId;
    }
    public String getURL()
    {
        return strURL;
    }
    public String getURLEncoding()
    {
        return strURLEncoding;
    }

    public Return start()
    {
        futureExecutor.start();
        if(transCache == null)return Return.OK;
        return transCache.start();
    }
    public void stop()
    {
        if(transCache != null)transCache.stop();
        futureExecutor.stop();
    }

    /**
     * Sends the transaction as XML text; this is the transport handleTrans uses.
     */
    private Return handleTextTrans(CDO cdoRequest,CDO cdoResponse)
    {
        // Builds a chain of node ids separated by '>'. For example, an incoming path "A" with
        // local id "B" becomes "A>B", and if reading the field throws, the empty default stays, so
        // the result is just "B". The request CDO is changed in place.
        if (strLocalNodeId != null)
        {
            String strRoutePath = "";
            try
            {
                strRoutePath = cdoRequest.getStringValue("$strRoutePath$");
            } catch (Exception ex)
            {
            }
            if (strRoutePath.length() > 0)
            {
                strRoutePath = strRoutePath + '>';
            }
            strRoutePath = strRoutePath + strLocalNodeId;
            cdoRequest.setStringValue("$strRoutePath$", strRoutePath);
        }

        String strResponse = null;
        try
        {
            HashMap<String,String> hmHeader = new HashMap<>();
            hmHeader.put("cdo-method","handleTrans");
            String strRequest = cdoRequest.toXML();
            // The body is a single form field whose value is the URL-encoded XML.
            String strRequestBody = "$$CDORequest$$="+ URLEncoder.encode(strRequest, strURLEncoding);
            // The 1024 limit is checked on the raw XML before encoding. A 800-character request
            // goes as a GET query, even though encoding can stretch the full URL past 1024, while
            // a 1500-character request is POSTed to the bare URL with the same field as the body.
            if(strRequest.length()<1024)
            {
                String strFullURL = null;
                strFullURL = strURL + "?" + strRequestBody;
                strResponse = httpClient.getForText(strFullURL, hmHeader, strURLEncoding);
            }
            else
            {
                strResponse = httpClient.postForText(strURL,strRequestBody,hmHeader,strURLEncoding,strURLEncoding);
            }
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(),ex);
            return Return.valueOf(-1,ex.getMessage());
        }
        // An empty reply yields null rather than an error Return.
        if(strResponse.length() == 0)return null;
        CDO cdoTemp = CDO.fromXML(strResponse);
        // A reply that does not parse as CDO XML becomes code -1, with the raw reply text in the
        // message.
        if(cdoTemp == null)return Return.valueOf(-1, "Invalid http response: "+strResponse);
        try
        {
            // The reply must hold a cdoResponse section, which is copied into the caller's object.
            // If reading or copying it throws, the method returns -1 with the exception message.
            CDO cdoResp = cdoTemp.getCDOValue("cdoResponse");
            cdoResponse.copyFrom(cdoResp);
        }
        catch(Exception ex)
        {
            return Return.valueOf(-1,ex.getMessage());
        }
        CDO cdoReturn = cdoTemp.getCDOValue("cdoReturn");
        // The nCode, strText and strInfo fields of cdoReturn become the fields of the returned
        // Return.
        return new Return(cdoReturn.getIntegerValue("nCode"), cdoReturn.getStringValue("strText"), cdoReturn.getStringValue("strInfo"));
    }

    /**
     * Binary counterpart of handleTextTrans. It makes the same route-path update, but serializes
     * the request with toBytes, sends it only by POST through postForData, and parses the reply
     * with fromBytes.
     */
    private Return handleDataTrans(CDO cdoRequest,CDO cdoResponse)
    {
        if (strLocalNodeId != null)
        {
            String strRoutePath = "";
            try
            {
                strRoutePath = cdoRequest.getStringValue("$strRoutePath$");
            } catch (Exception ex)
            {
            }
            if (strRoutePath.length() > 0)
            {
                strRoutePath = strRoutePath + '>';
            }
            strRoutePath = strRoutePath + strLocalNodeId;
            cdoRequest.setStringValue("$strRoutePath$", strRoutePath);
        }

        byte[] bysData = null;
        try
        {

            HashMap<String,String> hmHeader = new HashMap<>();
            hmHeader.put("cdo-method","handleTrans");
            bysData = httpClient.postForData(strURL,cdoRequest.toBytes(),hmHeader);
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(),ex);
            return Return.valueOf(-1,ex.getMessage());
        }
        // A null or empty body yields null, matching the empty text reply in handleTextTrans.
        if(bysData == null || bysData.length == 0) return null;

        CDO cdoTemp = null;
        try
        {
            cdoTemp = CDO.fromBytes(bysData);
        }
        catch(Exception ex)
        {
            // The parse exception is not logged; only a fixed message is returned.
            return Return.valueOf(-1, "Invalid http response: byte[]");
        }
        try
        {
            CDO cdoResp = cdoTemp.getCDOValue("cdoResponse");
            cdoResponse.copyFrom(cdoResp);
        }
        catch(Exception ex)
        {
            return Return.valueOf(-1,ex.getMessage());
        }
        CDO cdoReturn = cdoTemp.getCDOValue("cdoReturn");
        return new Return(cdoReturn.getIntegerValue("nCode"), cdoReturn.getStringValue("strText"), cdoReturn.getStringValue("strInfo"));
    }

    /**
     * The cache is checked before the route path is touched, so a cache hit leaves the request
     * unchanged. On a miss, the request stored with the result already carries the appended route
     * path. A lookup that throws turns off storing for this call.
     */
    public Return handleTrans(CDO cdoRequest, CDO cdoResponse)
    {
        CDO cdoTemp = null;
        boolean bNeedCached = false;
        if (transCache != null)
        {
            try
            {
                cdoTemp = transCache.getTransOutput(cdoRequest);
                bNeedCached = true;
            }
            catch (Exception ex)
            {
                bNeedCached = false;
            }
        }
        if (cdoTemp != null)
            return TransCache.cachedToResponse(cdoTemp, cdoResponse);
        Return ret = handleTextTrans(cdoRequest,cdoResponse);
        // A null result, meaning an empty reply, is passed on and not cached.
        if (ret == null)
            return null;
        if (bNeedCached)
        {
            try
            {
                // Failures while storing are ignored, so the HTTP result still reaches the caller.
                transCache.putTransOutput(cdoRequest, cdoResponse, ret);
            }
            catch (Exception ex)
            {
            }
        }
        return ret;
    }

    /**
     * The reply body is discarded, and OK is returned once the HTTP call completes without
     * throwing.
     */
    public Return raiseTrans(CDO cdoRequest)
    {
        // The service and transaction names are repeated as plain query parameters ahead of the
        // encoded request in the GET form.
        String strServiceName = cdoRequest.getStringValue("strServiceName");
        String strTransName = cdoRequest.getStringValue("strTransName");

        if (strLocalNodeId != null)
        {
            String strRoutePath = "";
            try
            {
                strRoutePath = cdoRequest.getStringValue("$strRoutePath$");
            } catch (Exception ex)
            {
            }
            if (strRoutePath.length() > 0)
            {
                strRoutePath = strRoutePath + '>';
            }
            strRoutePath = strRoutePath + strLocalNodeId;
            cdoRequest.setStringValue("$strRoutePath$", strRoutePath);
        }
        try
        {
            String strRequest = cdoRequest.toXML();
            String strURL = null;
            // strURL stays null when the XML is 1024 characters or more, which forces the POST
            // branch. For shorter XML the full URL is checked again, so a query that grows past
            // 1024 through encoding is also POSTed. For example, 900 characters of XML that encode
            // to 1400 go by POST.
            if(strRequest.length()<1024)
            {
                strURL = this.strURL + "?strServiceName=" + strServiceName + "&strTransName=" + strTransName + "&$$CDORequest$$=" + URLEncoder.encode(strRequest, strURLEncoding);
            }
            HashMap<String,String> hmHeader = new HashMap<>();
            hmHeader.put("cdo-method","raiseTrans");
            if(strURL != null && strURL.length() < 1024)
            {
                httpClient.getForText(strURL,hmHeader,strURLEncoding);
            }
            else
            {
                // The POST body carries only the request field; the name parameters exist only in
                // the GET form.
                httpClient.postForText(this.strURL,"$$CDORequest$$="+URLEncoder.encode(strRequest,strURLEncoding),hmHeader,strURLEncoding,strURLEncoding);
            }
            return Return.OK;
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(),ex);
            return Return.valueOf(-1,ex.getMessage());
        }
    }

    /**
     * Sent the same way as raiseTrans, but with the handleEvent header and utf-8 URL encoding of
     * the request whatever strURLEncoding is. The reply is ignored, and OK is returned unless the
     * call throws.
     */
    public Return handleEvent(CDO cdoEvent)
    {
        String strServiceName = cdoEvent.getStringValue("strServiceName");
        String strTransName = cdoEvent.getStringValue("strTransName");
        if (strLocalNodeId != null)
        {
            String strRoutePath = "";
            try
            {
                strRoutePath = cdoEvent.getStringValue("$strRoutePath$");
            } catch (Exception ex)
            {
            }
            if (strRoutePath.length() > 0)
            {
                strRoutePath = strRoutePath + '>';
            }
            strRoutePath = strRoutePath + strLocalNodeId;
            cdoEvent.setStringValue("$strRoutePath$", strRoutePath);
        }
        try
        {
            String strRequest = cdoEvent.toXML();

            String strURL = null;
            if (strRequest.length() < 1024)
            {
                strURL = this.strURL + "?strServiceName=" + strServiceName + "&strTransName=" + strTransName + "&$$CDORequest$$=" + URLEncoder.encode(strRequest, "utf-8");
            }
            HashMap<String, String> hmHeader = new HashMap<>();
            hmHeader.put("cdo-method", "handleEvent");
            if (strURL != null && strURL.length() < 1024)
            {
                httpClient.getForText(strURL, hmHeader, strURLEncoding);
            } else
            {
                httpClient.postForText(this.strURL, "$$CDORequest$$=" + URLEncoder.encode(strRequest, "utf-8"), hmHeader, strURLEncoding, strURLEncoding);
            }
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(),ex);
            return Return.valueOf(-1,ex.getMessage());
        }
        return Return.OK;
    }

    /**
     * Same as handleEvent apart from the raiseEvent header value.
     */
    public Return raiseEvent(CDO cdoEvent)
    {
        String strServiceName = cdoEvent.getStringValue("strServiceName");
        String strTransName = cdoEvent.getStringValue("strTransName");
        if (strLocalNodeId != null)
        {
            String strRoutePath = "";
            try
            {
                strRoutePath = cdoEvent.getStringValue("$strRoutePath$");
            } catch (Exception ex)
            {
            }
            if (strRoutePath.length() > 0)
            {
                strRoutePath = strRoutePath + '>';
            }
            strRoutePath = strRoutePath + strLocalNodeId;
            cdoEvent.setStringValue("$strRoutePath$", strRoutePath);
        }
        try
        {
            String strRequest = cdoEvent.toXML();
            String strURL = null;
            if(strRequest.length()<1024)
            {
                strURL = this.strURL + "?strServiceName=" + strServiceName + "&strTransName=" + strTransName + "&$$CDORequest$$=" + URLEncoder.encode(strRequest, "utf-8");
            }
            HashMap<String,String> hmHeader = new HashMap<>();
            hmHeader.put("cdo-method","raiseEvent");
            if(strURL != null && strURL.length() < 1024)
            {
                httpClient.getForText(strURL,hmHeader,strURLEncoding);
            }
            else
            {
                httpClient.postForText(this.strURL,"$$CDORequest$$="+URLEncoder.encode(strRequest,"utf-8"),hmHeader,strURLEncoding,strURLEncoding);
            }
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(),ex);
            return Return.valueOf(-1,ex.getMessage());
        }
        return Return.OK;
    }

    /**
     * Sent like raiseTrans with the checkToDo header, but the reply is parsed. Only its cdoReturn
     * section is read, since there is no response object to fill, and an empty reply yields null.
     */
    public Return checkToDo(CDO cdoRequest)
    {
        String strServiceName = cdoRequest.getStringValue("strServiceName");
        String strTransName = cdoRequest.getStringValue("strTransName");
        if (strLocalNodeId != null)
        {
            String strRoutePath = "";
            try
            {
                strRoutePath = cdoRequest.getStringValue("$strRoutePath$");
            } catch (Exception ex)
            {
            }
            if (strRoutePath.length() > 0)
            {
                strRoutePath = strRoutePath + '>';
            }
            strRoutePath = strRoutePath + strLocalNodeId;
            cdoRequest.setStringValue("$strRoutePath$", strRoutePath);
        }
        String strResponse = null;
        try
        {
            String strRequest = cdoRequest.toXML();
            String strURL = null;
            if(strRequest.length()<1024)
            {
                strURL = this.strURL + "?strServiceName=" + strServiceName + "&strTransName=" + strTransName + "&$$CDORequest$$=" + URLEncoder.encode(strRequest, strURLEncoding);
            }
            HashMap<String,String> hmHeader = new HashMap<>();
            hmHeader.put("cdo-method","checkToDo");
            if(strURL != null && strURL.length() < 1024)
            {
                strResponse = httpClient.getForText(strURL,hmHeader,strURLEncoding);
            }
            else
            {
                strResponse = httpClient.postForText(this.strURL,"$$CDORequest$$="+URLEncoder.encode(strRequest,strURLEncoding),hmHeader,strURLEncoding,strURLEncoding);
            }
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(),ex);
            return Return.valueOf(-1,ex.getMessage());
        }
        if(strResponse.length() == 0)return null;
        CDO cdoTemp = CDO.fromXML(strResponse);
        if(cdoTemp == null)return Return.valueOf(-1, "Invalid http response: "+strResponse);
        CDO cdoReturn = cdoTemp.getCDOValue("cdoReturn");
        return new Return(cdoReturn.getIntegerValue("nCode"), cdoReturn.getStringValue("strText"), cdoReturn.getStringValue("strInfo"));
    }

    /**
     * Uses utf-8 for URL encoding and builds no cache.
     */
    public HttpServiceClient(String strURL)
    {
        this(strURL,"utf-8");
    }

    public HttpServiceClient(String strURL,String strURLEncoding)
    {
        this(strURL, strURLEncoding, null, null, null);
    }

    /**
     * Each instance gets its own HttpClient. A cache is built only when a config resource is
     * named, and a null class loader or resource encoding falls back to this class's loader and
     * utf-8.
     */
    public HttpServiceClient(String strURL,String strURLEncoding,
                             String strCacheConfigXMLResource,String strResourceEncoding,ClassLoader classLoader)
    {
        this.strURL = strURL;
        this.strURLEncoding = strURLEncoding;
        this.httpClient = new HttpClient();
        if (strCacheConfigXMLResource != null)
        {
            if(classLoader == null)classLoader = getClass().getClassLoader();
            if(strResourceEncoding == null)strResourceEncoding = "utf-8";
            this.transCache = new TransCache(strCacheConfigXMLResource, strResourceEncoding, classLoader);
        }
        // getInstance supplies the executor that start, stop and handleFutureTrans use.
        futureExecutor = FutureExecutor.getInstance();
    }

    /**
     * Passes this client along with the request to the executor, and the outcome comes back as a
     * TransResult rather than through a response CDO.
     */
    @Override
    public TransResult handleFutureTrans(CDO cdoRequest) {
        return futureExecutor.handleFutureTrans(this,cdoRequest);
    }
}
