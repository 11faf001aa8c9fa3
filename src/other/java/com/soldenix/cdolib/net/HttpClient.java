/*
 * Wraps a pooled Apache Commons HttpClient to send GET and form-encoded POST requests and return
 * the response body as text. The pool and client are created by open() on the first request and
 * discarded by close(); a later request reopens them. Each request sets charsets, caller headers
 * and Connection: Close, tries execution up to three times, rejects any status other than 200 (GET
 * alone follows 301 and 302 by calling itself), then reads the body and releases the connection.
 * After a body read, tryGC prunes idle pooled connections at most once every two seconds per
 * instance.
 */
package com.soldenix.cdolib.net;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.ThreadExt;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.ext.ByteArray;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.log4j.Logger;

/**
 * 说明：这个类有两种请求。 <br>
 * GET：它只能以一般URL的格式传递请求参数，此格式的请求参数由key-value成对组成，请求参数之间用&amp;分开，key-value间用=分开. <br>
 * POST：它以独立的数据包（application/x-www-form-urlencoded）传递请求参数.
 */
public class HttpClient
{
    static Logger logger = Logger.getLogger(HttpClient.class);
    /**
     * Built around manager in open() and cleared in close(); addCookie and getHttpClientParams
     * need open() to have run.
     */
    private org.apache.commons.httpclient.HttpClient httpClient;
    /**
     * Non-null exactly while the client is open; isOpened and open() test this field, not
     * httpClient.
     */
    private MultiThreadedHttpConnectionManager manager;
    
    /**
     * Guards only lLastGCTime so concurrent requests agree on which single one runs the cleanup.
     */
    private Object objGCLock = new Object ();
    private long lLastGCTime = System.currentTimeMillis ();
    
    /**
     * Milliseconds to wait for a free pooled connection; applied to the client params in open().
     */
    private int nConnectionManagerTimeout;
    /**
     * Socket read timeout in milliseconds, applied as the SO timeout in open().
     */
    private int nDataTimeout;
    /**
     * Used in open() as both the per-host and the total connection limit.
     */
    private int nMaxConnectionCount;
    // redirects followed in a row by the getForText running on this thread
    private static final ThreadLocal <int[]> tlRedirectCount = ThreadLocal.withInitial (() -> new int[1]);
    
    /**
     * Throttled pool maintenance: the first caller at least 2000 ms after the last run claims the
     * slot under the lock, then, outside the lock, closes connections idle for 10000 ms and drops
     * closed ones. With calls at 0, 1500 and 2100 ms after the last run, only the 2100 ms call
     * cleans up.
     */
    private void tryGC ()
    {
        boolean bCanGC = false;
        synchronized (objGCLock)
        {
            long lNow = System.currentTimeMillis ();
            if (lNow - lLastGCTime >= 2000)
            {
                lLastGCTime = lNow;
                bCanGC = true;
            }
        }
        if (bCanGC)
        {
            manager.closeIdleConnections (1000 * 10);
            manager.deleteClosedConnections ();
        }
    }

    /**
     * 添加COOKIE值.
     * @param strDomain 域名
     * @param strPath 路径
     * @param strName 名称
     * @param strValue 值
     */
    public synchronized void addCookie (String strDomain, String strPath, String strName, String strValue)
    {
        Cookie cookie = new Cookie ();
        cookie.setDomain (strDomain);
        cookie.setPath (strPath);
        cookie.setName (strName);
        cookie.setValue (strValue);
        
        // Stored in the client's shared HttpState, so it is sent on later matching requests from
        // every thread; httpClient exists only after open().
        httpClient.getState ().addCookie (cookie);
    }
    
    /**
     * 执行以GET传递请求参数的Http请求.
     * @param strURL 请求该URL所表示的地址
     * @return String 服务器响应文本
     * @throws HttpException 引发此异常的因素可能较多，均为Http代理或网络方面的因素引起。在此只抛出异常，不作任何处理。
     *             让调用者依业务特征做出处理。
     */
    public String getForText (String strURL)
            throws Exception
    {
        // Delegates with no extra headers and UTF-8 for all three charsets.
        return getForText (strURL, null);
    }
    
    /**
     * 执行以GET传递请求参数的Http请求.
     * @param strURL 请求该URL所表示的地址
     * @param mapHeader mapHeader 请求头
     * @return String 服务器响应文本
     * @throws HttpException 引发此异常的因素可能较多，均为Http代理或网络方面的因素引起。在此只抛出异常，不作任何处理。
     *             让调用者依业务特征做出处理。
     */
    public String getForText (String strURL, Map <String, String> mapHeader)
            throws Exception
    {
        return getForText (strURL, mapHeader, "utf-8", "utf-8", "utf-8");
    }
    
    /**
     * 执行以GET传递请求参数的Http请求.
     * @param strURL 请求该URL所表示的地址
     * @param mapHeader mapHeader 请求头
     * @param strURICharset URICharset
     * @param strElementCharset ElementCharset
     * @param strContentCharset ContentCharset
     * @return String 服务器响应文本
     * @throws HttpException 引发此异常的因素可能较多，均为Http代理或网络方面的因素引起。在此只抛出异常，不作任何处理。
     *             让调用者依业务特征做出处理。
     */
    public String getForText (String strURL, Map <String, String> mapHeader, String strURICharset, String strElementCharset, String strContentCharset)
            throws Exception
    {
        // open() is synchronized and returns at once when already open, so concurrent first calls
        // build only one pool.
        if (!isOpened ())
        {
            open ();
        }
        if (logger.isDebugEnabled ())
        {
            logger.debug ("HttpClient GET for: " + strURL);
        }
        
        // 创建GetMethod实例。
        HttpMethod method = new GetMethod (strURL);
        // The three charsets are used as passed and are not defaulted here, unlike postForText.
        method.getParams ().setParameter (HttpMethodParams.URI_CHARSET, strURICharset);
        method.getParams ().setParameter (HttpMethodParams.HTTP_ELEMENT_CHARSET, strElementCharset);
        method.getParams ().setParameter (HttpMethodParams.HTTP_CONTENT_CHARSET, strContentCharset);
        method.getParams ().setParameter (HttpMethodParams.COOKIE_POLICY, CookiePolicy.COMPATIBILITY);
        
        if (mapHeader != null)
        {
            Iterator <Entry <String, String>> iter = mapHeader.entrySet ().iterator ();
            while (iter.hasNext ())
            {
                Entry <String, String> entry = iter.next ();
                method.setRequestHeader (entry.getKey (), entry.getValue ());
            }
        }
        // Set after the caller's headers, so it replaces any Connection header they supplied.
        method.setRequestHeader ("Connection", "Close");// 告诉服务器不保持连接以防堵塞。不采用persistent
        
        // 执行请求操作，并拿到结果（同步阻塞）
        int nCode = 0;
        // Up to three attempts with the same method: after a failed first or second attempt the
        // connection is released and the thread sleeps 100 ms; a third failure is rethrown with
        // the URL. A non-200 status is not an exception and is not retried.
        for (int i = 0; i < 3; i++)
        {
            try
            {
                nCode = httpClient.executeMethod (method);
                break;
            }
            catch (Exception e)
            {
                method.releaseConnection (); // 必须提前关闭连接
                if (i < 2)
                {
                    ThreadExt.sleep (100);
                    continue;
                }
                else
                {
                    throw new org.apache.commons.httpclient.HttpException ("HttpException: " + e.getMessage () + ',' + strURL, e);
                }
            }
        }
        
        // 判断是否请求成功
        if (nCode != HttpStatus.SC_OK)
        {
            // Kept as the status text if reading the status line throws.
            String strStatusText = "null";
            try
            {
                strStatusText = method.getStatusText ();
            }
            catch (Exception e)
            {
                
            }
            method.releaseConnection (); // 必须提前关闭连接
            
            // The Location header is read after releaseConnection; it is still available on the
            // method object. A chain of more redirects than the client's MAX_REDIRECTS fails.
            if (nCode == HttpStatus.SC_MOVED_TEMPORARILY || nCode == HttpStatus.SC_MOVED_PERMANENTLY)
            {
                Header header = method.getResponseHeader ("Location"); // 拿到跳转头
                if (header == null)
                {
                    throw new Exception ("Http code: " + nCode + ":" + strStatusText + "," + strURL);
                }
                String strNewURL = header.getValue ();
                if (strNewURL == null)
                {
                    throw new Exception ("Http code: " + nCode + ":" + strStatusText + "," + strURL);
                }
                // Per-thread depth of nested redirect calls: it is raised before recursing and
                // lowered in finally, so it returns to 0 when the outermost call returns or
                // throws. With MAX_REDIRECTS set to 2 (100 when unset), the third consecutive
                // redirect sees 2 >= 2 and throws.
                int[] nsRedirectCount = tlRedirectCount.get ();
                if (nsRedirectCount[0] >= httpClient.getParams ().getIntParameter (HttpClientParams.MAX_REDIRECTS, 100))
                {
                    throw new Exception ("Too many redirects: " + strURL);
                }
                nsRedirectCount[0]++;
                try
                {
                    // The same headers and charsets are reused for the new location; the nested
                    // call opens, retries, reads and releases its own method.
                    return getForText (strNewURL, mapHeader, strURICharset, strElementCharset, strContentCharset);
                }
                finally
                {
                    nsRedirectCount[0]--;
                }
            }
            
            // Every non-200 status other than 301 and 302 ends here.
            throw new Exception ("Http code: " + nCode + ":" + strStatusText + "," + strURL);
        }
        
        InputStream stream = null;
        try
        {
            // With Content-Length present the library reads the body itself; otherwise the stream
            // is copied in 1024-byte chunks until read returns -1, then decoded with
            // strContentCharset.
            if (method.getResponseHeader ("Content-Length") != null)
            {
                return method.getResponseBodyAsString ();
            }
            else
            {
                stream = method.getResponseBodyAsStream ();
                ByteArray baData = new ByteArray (1024);
                byte[] bysData = new byte[1024];
                while (true)
                {
                    if (stream.available () < 0)
                    {
                        break;
                    }
                    int nSize = stream.read (bysData);
                    if (nSize < 0)
                    {
                        break;
                    }
                    baData.write (bysData, 0, nSize);
                }
                String strData = new String (baData.readAll (), strContentCharset);
                return strData;
            }
        }
        catch (Exception e)
        {
            // Any read or decoding failure, such as an unknown charset name, is rethrown as
            // HttpException carrying the URL.
            throw new org.apache.commons.httpclient.HttpException ("HttpException: " + e.getMessage () + ',' + strURL, e);
        }
        finally
        {
            // Runs whether the body read succeeds or fails: closes the stream, returns the
            // connection, then prunes the pool. The non-200 path above throws before this block,
            // so it never reaches tryGC.
            if (stream != null)
            {
                Utility.closeStream (stream);
            }
            method.releaseConnection (); // 必须提前关闭连接
            
            tryGC ();
        }
    }
    
    /**
     * 执行以独立数据包传递请求参数的Http请求.
     * @param strURL 请求该URL所表示的地址
     * @param strContent 通信报文文本
     * @param mapHeader mapHeader 请求头
     * @return String 服务器响应文本
     * @throws HttpException 引发此异常的因素可能较多，均为Http代理或网络方面的因素引起。在此只抛出异常，不作任何处理。
     *             让调用者依业务特征做出处理。
     */
    public String postForText (String strURL, String strContent, Map <String, String> mapHeader)
            throws Exception
    {
        // Form-encoded POST using UTF-8 for the body, the header elements and the response.
        return postForText (strURL, strContent, mapHeader, "utf-8", "utf-8", "utf-8");
    }
    
    /**
     * 执行以独立数据包传递请求参数的Http请求.
     * @param strURL 请求该URL所表示的地址
     * @param strContent 通信报文文本
     * @param mapHeader mapHeader 请求头
     * @param strFormDataCharset FormDataCharset
     * @param strElementCharset ElementCharset
     * @param strContentCharset ContentCharset
     * @return String 服务器响应文本
     * @throws HttpException 引发此异常的因素可能较多，均为Http代理或网络方面的因素引起。在此只抛出异常，不作任何处理。
     *             让调用者依业务特征做出处理。
     */
    public String postForText (String strURL, String strContent, Map <String, String> mapHeader, String strFormDataCharset, String strElementCharset, String strContentCharset)
            throws Exception
    {
        if (!isOpened ())
        {
            open ();
        }
        if (logger.isDebugEnabled ())
        {
            logger.debug ("HttpClient POST for: " + strURL);
        }
        
        // Unlike getForText, a null charset falls back to UTF-8 here.
        if (strFormDataCharset == null)
        {
            strFormDataCharset = "utf-8";
        }
        if (strElementCharset == null)
        {
            strElementCharset = "utf-8";
        }
        if (strContentCharset == null)
        {
            strContentCharset = "utf-8";
        }
        
        // 创建PostMethod实例。
        PostMethod method = new PostMethod (strURL);
        
        // strContent is sent as given, encoded with strFormDataCharset under the form content
        // type; this method does no URL-encoding of its own.
        RequestEntity requestEntity = new org.apache.commons.httpclient.methods.StringRequestEntity (strContent, "application/x-www-form-urlencoded", strFormDataCharset);
        
        method.setRequestEntity (requestEntity);
        
        method.getParams ().setParameter (HttpMethodParams.HTTP_ELEMENT_CHARSET, strElementCharset);
        method.getParams ().setParameter (HttpMethodParams.HTTP_CONTENT_CHARSET, strContentCharset);
        method.getParams ().setParameter (HttpMethodParams.COOKIE_POLICY, CookiePolicy.COMPATIBILITY);
        
        if (mapHeader != null)
        {
            Iterator <Entry <String, String>> iter = mapHeader.entrySet ().iterator ();
            while (iter.hasNext ())
            {
                Entry <String, String> entry = iter.next ();
                method.setRequestHeader (entry.getKey (), entry.getValue ());
            }
        }
        method.setRequestHeader ("Connection", "Close");// 告诉服务器不保持连接以防堵塞。不采用persistent
        
        // 执行请求操作，并拿到结果（同步阻塞）
        int nCode = 0;
        // Same three-attempt retry as getForText; the same string entity is sent again on each
        // attempt.
        for (int i = 0; i < 3; i++)
        {
            try
            {
                nCode = httpClient.executeMethod (method);
                break;
            }
            catch (Exception e)
            {
                method.releaseConnection (); // 必须提前关闭连接
                if (i < 2)
                {
                    ThreadExt.sleep (100);
                    continue;
                }
                else
                {
                    throw new org.apache.commons.httpclient.HttpException ("HttpException: " + e.getMessage () + ',' + strURL, e);
                }
            }
        }
        
        // 判断是否请求成功
        if (nCode != HttpStatus.SC_OK)
        {
            String strStatusText = "null";
            try
            {
                strStatusText = method.getStatusText ();
            }
            catch (Exception e1)
            {
                
            }
            method.releaseConnection (); // 必须提前关闭连接
            
            // POST does not follow 301 or 302; every non-200 status, redirects included, ends here
            // as an exception.
            throw new Exception ("Http code: " + nCode + ":" + strStatusText + "," + strURL);
        }
        
        InputStream stream = null;
        try
        {
            // Same body reading as getForText: whole body when Content-Length is present, else
            // 1024-byte chunks until end of stream.
            if (method.getResponseHeader ("Content-Length") != null)
            {
                return method.getResponseBodyAsString ();
            }
            else
            {
                stream = method.getResponseBodyAsStream ();
                ByteArray baData = new ByteArray (1024);
                byte[] bysData = new byte[1024];
                while (true)
                {
                    if (stream.available () < 0)
                    {
                        break;
                    }
                    int nSize = stream.read (bysData);
                    if (nSize < 0)
                    {
                        break;
                    }
                    baData.write (bysData, 0, nSize);
                }
                String strResult = new String (baData.readAll (), strContentCharset);
                return strResult;
            }
        }
        catch (Exception e)
        {
            throw new org.apache.commons.httpclient.HttpException ("HttpException: " + e.getMessage () + ',' + strURL, e);
        }
        finally
        {
            // Closes the stream, releases the connection and prunes the pool after both success
            // and failure of the body read.
            if (stream != null)
            {
                Utility.closeStream (stream);
            }
            method.releaseConnection (); // 必须提前关闭连接
            
            tryGC ();
        }
    }
    
    /**
     * 执行以独立数据包传递请求参数的Http请求.
     * @param strURL 请求该URL所表示的地址
     * @param strContent 通信报文文本
     * @return String 服务器响应文本
     * @throws HttpException 引发此异常的因素可能较多，均为Http代理或网络方面的因素引起。在此只抛出异常，不作任何处理。
     *             让调用者依业务特征做出处理。
     */
    public String postForText (String strURL, String strContent)
            throws Exception
    {
        // Delegates with no headers, so all charsets become UTF-8.
        return postForText (strURL, strContent, null);
    }
    
    /**
     * Requires open() first, since httpClient is null until then.
     */
    public HttpClientParams getHttpClientParams ()
    {
        return httpClient.getParams ();
    }
    
    /**
     * Requires open() first, since manager is null until then.
     */
    public HttpConnectionManagerParams getHttpConnectionManagerParams ()
    {
        return manager.getParams ();
    }

    /**
     * 判断是否已经打开
     * 
     * @return yes/no
     */
    public synchronized boolean isOpened ()
    {
        if (manager != null)
        {
            return true;
        }
        return false;
    }

    /**
     * 打开.
     */
    public synchronized Return open ()
    {
        // Idempotent: a second call returns OK without building a new pool.
        if (manager != null)
        {
            return Return.OK;
        }

        manager = new MultiThreadedHttpConnectionManager ();
        // One nMaxConnectionCount caps both the connections per host and the total.
        manager.getParams ().setDefaultMaxConnectionsPerHost (nMaxConnectionCount);
        manager.getParams ().setMaxTotalConnections (nMaxConnectionCount);
        httpClient = new org.apache.commons.httpclient.HttpClient (manager);
        
        HttpClientParams params = httpClient.getParams ();
        // 从 ConnectionManager 获得 Connection 超时
        params.setConnectionManagerTimeout (nConnectionManagerTimeout);
        // data transfer time-out
        params.setSoTimeout (nDataTimeout);
        
        return Return.OK;
    }

    /**
     * 关闭.
     */
    public synchronized void close ()
    {
        // Does nothing when not open; otherwise shuts the pool down and clears both fields, so
        // cookies added to the old client do not carry over to the pool a later request creates.
        if (manager == null)
        {
            return;
        }

        // 关闭连接
        manager.shutdown ();

        httpClient = null;
        manager = null;
    }

    /**
     * Http请求客户端默认构造方法.
     */
    public HttpClient ()
    {
        // default 1s ConnectionManager, no data timeout
        this (1000, 0, 10000000);
    }
    
    /**
     * @param nConnectionManagerTimeout 从连接管理器中获得连接的超时（毫秒数）
     * @param nDataTimeout 返回数据的超时（毫秒数）
     * @param nMaxConnectionCount 最大连接数
     */
    public HttpClient (int nConnectionManagerTimeout, int nDataTimeout, int nMaxConnectionCount)
    {
        // Values are only stored; they take effect when open() builds the pool.
        this.nConnectionManagerTimeout = nConnectionManagerTimeout;
        this.nDataTimeout = nDataTimeout;
        this.nMaxConnectionCount = nMaxConnectionCount;
    }
}
