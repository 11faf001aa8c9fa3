/*
 * A client that sends CDO transactions and events to a remote service node at one URL and turns
 * the XML replies back into CDO and Return values. Every outgoing call appends the local node id
 * to the request's "$strRoutePath$", serializes the CDO to XML and uses HTTP GET when the encoded
 * URL stays short, POST otherwise. start() must run before transactions: it starts the shared
 * FutureExecutor and the optional TransCache, then opens the websocket session that
 * handleHttpTrans also writes each request to. handleTrans checks the cache first and only goes to
 * the server on a miss, and stop() tears these down in reverse order.
 */
package com.soldenix.cdolib.business;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.TransResult;
import com.soldenix.cdolib.cache.TransCache;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.net.HttpClient;
import com.soldenix.cdolib.servicebus.FutureExecutor;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.websocket.ClientEndpoint;
import javax.websocket.ContainerProvider;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

import org.apache.log4j.Logger;

public class WSServiceClient implements IServiceClient
{
    private static Logger logger = Logger.getLogger(HttpServiceClient.class);

    /**
     * When non-null, this id is appended to the route path of every outgoing request, event and
     * check.
     */
    private String strLocalNodeId;
    private String strRemoteNodeId;
    /**
     * Base endpoint used for every HTTP call; start() also derives the websocket URI from it.
     */
    private String strURL;
    /**
     * Charset used for URL-encoding in handleHttpTrans and checkToDo and for every HTTP exchange,
     * while raiseTrans, handleEvent and raiseEvent always URL-encode in utf-8.
     */
    private String strURLEncoding;
    private HttpClient httpClient;
    private int nTimeoutMS;
    /**
     * Null when built with the two-argument constructor, which turns off both the cache lookup and
     * the store in handleTrans.
     */
    private TransCache transCache;
    /**
     * Stays null until start() connects, and handleHttpTrans locks on it for each websocket send.
     */
    private Session session;
    /**
     * Shared executor from FutureExecutor.getInstance(), started and stopped together with this
     * client.
     */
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

    /**
     * Order matters: the executor first, then the cache, then the socket, so that a cache failure
     * returns before any connection is attempted.
     */
    public Return start()
    {
        futureExecutor.start();

        // A non-zero code from the cache aborts start() and is returned unchanged.
        if (transCache != null)
        {
            Return ret = transCache.start();
            if (ret.getCode() != 0)
                return ret;
        }

        //创建一个标准的websocket容器
        WebSocketContainer container = ContainerProvider.getWebSocketContainer();

        try
        {
            //连接到指定websocket地址的服务器上面
            session = container.connectToServer(MyClient.class, URI.create(strURL.replaceFirst("^http", "ws")));
        }
        catch (Exception e)
        {
            // On a failed connect the cache is stopped again, but the executor started above keeps
            // running.
            if (transCache != null)
                transCache.stop();
            return Return.valueOf(-1, "Connect to server failed: " + e.getMessage());
        }

        return Return.OK;
    }

    /**
     * An IOException on close is swallowed so that the cache and the executor are still stopped.
     */
    public void stop()
    {
        //关闭连接
        try
        {
            if (session != null)
                session.close();
        }
        catch (IOException ioe)
        {
            //ignore exception
        }

        if (transCache != null)
            transCache.stop();

        futureExecutor.stop();
    }

    /**
     * Websocket endpoint instantiated by the container; its callbacks only greet the server and
     * write what arrives to stdout, so replies read by handleTrans come from HTTP, not from here.
     */
    @ClientEndpoint
    public static class MyClient
    {
        @OnOpen
        public void onOpen(Session session)
        {
            //send message to websocket
            System.out.println("Connected to endpoint: " + session.getBasicRemote());
            try
            {
                // A failure to send the greeting is ignored and leaves the session open.
                session.getBasicRemote().sendText("Hello");
            }
            catch (IOException ioe)
            {
            }
        }

        @OnMessage
        public void onMessage(String message)
        {
            System.out.println(message);
        }

        @OnError
        public void onError(Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Sends one transaction and fills cdoResponse from the reply, whose XML must hold a
     * "cdoResponse" CDO and a "cdoReturn" CDO with nCode, strText and strInfo. It returns null
     * when the server replies with an empty body.
     */
    private Return handleHttpTrans(CDO cdoRequest, CDO cdoResponse)
    {
        // If the request has no route path, the read throws and the path starts empty: with local
        // id "C", "" becomes "C" and "A>B" becomes "A>B>C". The request CDO itself is modified.
        if (strLocalNodeId != null)
        {
            String strRoutePath = "";
            try
            {
                strRoutePath = cdoRequest.getStringValue("$strRoutePath$");
            }
            catch (Exception ex)
            {
            }
            if (strRoutePath.length() > 0)
                strRoutePath += '>';
            strRoutePath += strLocalNodeId;
            cdoRequest.setStringValue("$strRoutePath$", strRoutePath);
        }

        String strResponse = null;
        try
        {
            String strRequest = cdoRequest.toXML();

            String strURL = null;
            // GET is chosen in two steps: the XML must be under 1024 chars, and the encoded URL
            // must also stay under 1024 below. For example, a 600-char XML that encodes to 1500
            // chars still goes by POST.
            if (strRequest.length() < 1024)
                strURL = this.strURL + "?$$CDORequest$$=" + URLEncoder.encode(strRequest, strURLEncoding);

            HashMap<String, String> hmHeader = new HashMap<String, String>();
            hmHeader.put("cdo-method", "handleTrans");

            // The encoded request goes out on the websocket session as text. The HTTP call below
            // still supplies the response that is parsed, and a failed send does not prevent it.
            try
            {
                // Locking on the shared session serializes writes from concurrent callers. If
                // start() has not connected, session is null and the resulting exception is only
                // logged as a warning.
                synchronized (session)
                {
                    session.getBasicRemote().sendText("$$CDORequest$$=" + URLEncoder.encode(strRequest, strURLEncoding));
                }
            }
            catch (Exception wsEx)
            {
                logger.warn("Websocket send failed: " + wsEx.getMessage(), wsEx);
            }

            // A null strURL here means the XML alone was already 1024 chars or more.
            if (strURL != null && strURL.length() < 1024)
            {
                strResponse = httpClient.getForText(strURL, hmHeader, strURLEncoding);
            }
            else
            {
                strResponse = httpClient.postForText(this.strURL,
                        "$$CDORequest$$=" + URLEncoder.encode(strRequest, strURLEncoding), hmHeader, strURLEncoding, strURLEncoding);
            }
        }
        catch (Exception ex)
        {
            logger.error("Http Exception: " + ex.getMessage(), ex);
            return Return.valueOf(-1, "Http Exception: " + ex.getMessage());
        }
        // An empty body yields null rather than an error Return, and handleTrans passes that null
        // on without caching.
        if (strResponse.length() == 0)
            return null;

        // A body that does not parse as CDO XML becomes code -1 and keeps the raw text in the
        // message.
        CDO cdoTemp = CDO.fromXML(strResponse);
        if (cdoTemp == null)
            return Return.valueOf(-1, "Invalid http response: " + strResponse);

        try
        {
            // The parsed response is copied into the caller's CDO, so cdoResponse may be filled
            // even when the returned code signals an error.
            CDO cdoResp = cdoTemp.getCDOValue("cdoResponse");
            cdoResponse.copyFrom(cdoResp);
        }
        catch (Exception e)
        {
            return Return.valueOf(-1, e.getMessage());
        }

        // The server's return code and texts come back as-is, so a remote failure is not turned
        // into -1.
        CDO cdoReturn = cdoTemp.getCDOValue("cdoReturn");

        return new Return(cdoReturn.getIntegerValue("nCode"), cdoReturn.getStringValue("strText"),
                cdoReturn.getStringValue("strInfo"));
    }

    /**
     * On a cache hit the stored output is written into cdoResponse without any network call. On a
     * miss the server result is stored afterwards, including non-zero codes, since only a null
     * result skips the store.
     */
    public Return handleTrans(CDO cdoRequest, CDO cdoResponse)
    {
        Return ret;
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
                // get from cache failed
                bNeedCached = false;
            }
        }
        // cdoTemp stays null both on a cache miss and when no cache is configured.
        if (cdoTemp != null)
        {
            return TransCache.cachedToResponse(cdoTemp, cdoResponse);
        }

        ret = handleHttpTrans(cdoRequest, cdoResponse);
        // A null result from an empty server reply is neither cached nor wrapped.
        if (ret == null)
            return null;

        // bNeedCached is true only if the lookup ran without throwing, so a failing cache is not
        // written to.
        if (bNeedCached)
        {
            try
            {
                transCache.putTransOutput(cdoRequest, cdoResponse, ret);
            }
            catch (Exception ex)
            {
                // save failed, ignore it
            }
        }

        return ret;
    }

    /**
     * Fire-and-forget: the server's reply text is discarded, and Return.OK means only that the
     * HTTP exchange raised no exception. Service and transaction names go into the query string
     * unencoded, ahead of the encoded request.
     */
    public Return raiseTrans(CDO cdoTrans)
    {
        String strServiceName = cdoTrans.getStringValue("strServiceName");
        String strTransName = cdoTrans.getStringValue("strTransName");

        if (strLocalNodeId != null)
        {
            String strRoutePath = "";
            try
            {
                strRoutePath = cdoTrans.getStringValue("$strRoutePath$");
            }
            catch (Exception ex)
            {
            }
            if (strRoutePath.length() > 0)
                strRoutePath += '>';
            strRoutePath += strLocalNodeId;
            cdoTrans.setStringValue("$strRoutePath$", strRoutePath);
        }

        try
        {
            String strRequest = cdoTrans.toXML();

            String strURL = null;
            // The URL form adds strServiceName and strTransName before the request, which makes
            // the 1024-char check below stricter than in handleHttpTrans.
            if (strRequest.length() < 1024)
                strURL = this.strURL + "?strServiceName=" + strServiceName + "&strTransName=" + strTransName
                        + "&$$CDORequest$$=" + URLEncoder.encode(strRequest, "utf-8");

            HashMap<String, String> hmHeader = new HashMap<String, String>();
            hmHeader.put("cdo-method", "raiseTrans");

            if (strURL != null && strURL.length() < 1024)
                httpClient.getForText(strURL, hmHeader, strURLEncoding);
            else
                httpClient.postForText(this.strURL,
                        "$$CDORequest$$=" + URLEncoder.encode(strRequest, "utf-8"), hmHeader, strURLEncoding, strURLEncoding);
        }
        catch (Exception ex)
        {
            logger.error("Http Exception: " + ex.getMessage(), ex);
            return Return.valueOf(-1, "Http Exception: " + ex.getMessage());
        }

        // No reply parsing happens here, so a remote error code never reaches the caller.
        return Return.OK;
    }

    /**
     * Works exactly like raiseTrans except for the "handleEvent" method header, and likewise
     * ignores the reply body.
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
            }
            catch (Exception ex)
            {
            }
            if (strRoutePath.length() > 0)
                strRoutePath += '>';
            strRoutePath += strLocalNodeId;
            cdoEvent.setStringValue("$strRoutePath$", strRoutePath);
        }

        try
        {
            String strRequest = cdoEvent.toXML();

            String strURL = null;
            if (strRequest.length() < 1024)
                strURL = this.strURL + "?strServiceName=" + strServiceName + "&strTransName=" + strTransName
                        + "&$$CDORequest$$=" + URLEncoder.encode(strRequest, "utf-8");

            HashMap<String, String> hmHeader = new HashMap<String, String>();
            hmHeader.put("cdo-method", "handleEvent");

            if (strURL != null && strURL.length() < 1024)
                httpClient.getForText(strURL, hmHeader, strURLEncoding);
            else
                httpClient.postForText(this.strURL,
                        "$$CDORequest$$=" + URLEncoder.encode(strRequest, "utf-8"), hmHeader, strURLEncoding, strURLEncoding);
        }
        catch (Exception ex)
        {
            logger.error("Http Exception: " + ex.getMessage(), ex);
            return Return.valueOf(-1, "Http Exception: " + ex.getMessage());
        }

        return Return.OK;
    }

    /**
     * Same as raiseTrans, but sent with cdo-method "raiseEvent" and takes an event CDO.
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
            }
            catch (Exception ex)
            {
            }
            if (strRoutePath.length() > 0)
                strRoutePath += '>';
            strRoutePath += strLocalNodeId;
            cdoEvent.setStringValue("$strRoutePath$", strRoutePath);
        }

        try
        {
            String strRequest = cdoEvent.toXML();

            String strURL = null;
            if (strRequest.length() < 1024)
                strURL = this.strURL + "?strServiceName=" + strServiceName + "&strTransName=" + strTransName
                        + "&$$CDORequest$$=" + URLEncoder.encode(strRequest, "utf-8");

            HashMap<String, String> hmHeader = new HashMap<String, String>();
            hmHeader.put("cdo-method", "raiseEvent");

            if (strURL != null && strURL.length() < 1024)
                httpClient.getForText(strURL, hmHeader, strURLEncoding);
            else
                httpClient.postForText(this.strURL,
                        "$$CDORequest$$=" + URLEncoder.encode(strRequest, "utf-8"), hmHeader, strURLEncoding, strURLEncoding);
        }
        catch (Exception ex)
        {
            logger.error("Http Exception: " + ex.getMessage(), ex);
            return Return.valueOf(-1, "Http Exception: " + ex.getMessage());
        }

        return Return.OK;
    }

    /**
     * Builds its request like raiseTrans but parses the reply like handleHttpTrans, with no cache
     * and no websocket send. Only the "cdoReturn" part is read, so any response data in the reply
     * is dropped.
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
            }
            catch (Exception ex)
            {
            }
            if (strRoutePath.length() > 0)
                strRoutePath += '>';
            strRoutePath += strLocalNodeId;
            cdoRequest.setStringValue("$strRoutePath$", strRoutePath);
        }

        String strResponse = null;
        try
        {
            String strRequest = cdoRequest.toXML();

            String strURL = null;
            if (strRequest.length() < 1024)
                strURL = this.strURL + "?strServiceName=" + strServiceName + "&strTransName=" + strTransName
                        + "&$$CDORequest$$=" + URLEncoder.encode(strRequest, strURLEncoding);

            HashMap<String, String> hmHeader = new HashMap<String, String>();
            hmHeader.put("cdo-method", "checkToDo");

            if (strURL != null && strURL.length() < 1024)
            {
                strResponse = httpClient.getForText(strURL, hmHeader, strURLEncoding);
            }
            else
            {
                strResponse = httpClient.postForText(this.strURL,
                        "$$CDORequest$$=" + URLEncoder.encode(strRequest, strURLEncoding), hmHeader, strURLEncoding, strURLEncoding);
            }
        }
        catch (Exception ex)
        {
            logger.error("Http Exception: " + ex.getMessage(), ex);
            return Return.valueOf(-1, "Http Exception: " + ex.getMessage());
        }
        // As in handleHttpTrans, an empty body is reported as null rather than as an error.
        if (strResponse.length() == 0)
            return null;

        CDO cdoTemp = CDO.fromXML(strResponse);
        if (cdoTemp == null)
            return Return.valueOf(-1, "Invalid http response: " + strResponse);

        CDO cdoReturn = cdoTemp.getCDOValue("cdoReturn");

        return new Return(cdoReturn.getIntegerValue("nCode"), cdoReturn.getStringValue("strText"),
                cdoReturn.getStringValue("strInfo"));
    }

    /**
     * No cache is configured here, so transCache stays null and handleTrans always goes to the
     * server. URLs are encoded in utf-8.
     */
    public WSServiceClient(String strURL, int nTimeoutMS)
    {
        this.strURL = strURL;
        this.strURLEncoding = "utf-8";
        this.nTimeoutMS = nTimeoutMS;
        httpClient = new HttpClient();
        futureExecutor = FutureExecutor.getInstance();
    }

    /**
     * Builds a client with a transaction cache loaded from an XML resource, using the given
     * charset for URL-encoding and HTTP.
     */
    public WSServiceClient(String strURL, String strURLEncoding, String strCacheConfigXMLResource,
                           String strResourceEncoding, ClassLoader classLoader)
    {
        // A null class loader falls back to the one that loaded this class, and that loader is
        // used to read the cache configuration.
        if (classLoader == null)
            classLoader = this.getClass().getClassLoader();

        this.strURL = strURL;
        this.strURLEncoding = strURLEncoding;
        httpClient = new HttpClient();
        transCache = new TransCache(strCacheConfigXMLResource, strResourceEncoding, classLoader);
        futureExecutor = FutureExecutor.getInstance();
    }

    /**
     * Delegates to the FutureExecutor obtained in the constructor, passing this client along with
     * the request. That executor is the one start() starts and stop() stops.
     */
    public TransResult handleFutureTrans(CDO cdoRequest)
    {
        return futureExecutor.handleFutureTrans(this, cdoRequest);
    }
}
