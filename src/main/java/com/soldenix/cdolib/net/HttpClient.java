/*
 * Sends GET and POST requests through a pooled Apache HttpClient and returns the response body as
 * text or bytes. Each public method builds the request, copies the caller's headers, forces a
 * keep-alive Connection header and adds one Cookie header per stored cookie. It then hands the
 * request to a private reader. The readers run extecuteMethod, which retries and rejects any
 * status other than 200, then drain the entity into memory and close stream and response. On
 * failure init runs again to drop idle pooled connections before the error is rethrown as a
 * RuntimeException.
 */
package com.soldenix.cdolib.net;

import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.ext.ByteArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

public class HttpClient
{
    static Logger logger = Logger.getLogger(HttpClient.class);
    /**
     * Cookies sent with every request; a second addCookie with the same key replaces the value.
     */
    private HashMap<String, String> hmCookie = new HashMap<String, String>();

	private CloseableHttpClient httpClient;
	private PoolingHttpClientConnectionManager manager;

    /**
     * Set once by the constructor and read by init when it builds the pool.
     */
    private int nDataTimeout;
    private int nMaxConnectionCount;
    private int nRecieveBufferSize;
    private int nSendBufferSize;

    public void addCookie(String strKey, String strValue)
    {
        // Locks the map itself, the same lock the request builders hold while reading it.
        synchronized(this.hmCookie)
        {

            this.hmCookie.put(strKey, strValue);
        }
    }

    /**
     * executes the request, retrying up to three times and rebuilding the client after each failure
     */
    private CloseableHttpResponse extecuteMethod(String strURL, HttpUriRequest method)
    {
		CloseableHttpResponse resp = null;
        StatusLine status = null;
        // Three tries in all. A failure on the third (i == 2) throws with the last exception as
        // cause and the URL, passed through Utility.getMainURL, in the message.
        for(int i = 0; i < 3; i++)
        {
            try
            {
				// execute throws on connection or protocol failure; an error status is not an
				// exception here.
				resp = this.httpClient.execute(method);
				status = resp.getStatusLine();
				break;
            }
            catch(Exception e)
            {
				// Clears idle pooled connections so the next try does not reuse one that may have
				// failed.
				this.init();
                if(i >= 2)
                {
                    strURL = Utility.getMainURL(strURL);
					throw new RuntimeException(e.getClass().getName() + ": " + e.getMessage() + ',' + strURL, e);
                }
            }
        }
        // status is set here, since the loop either broke after reading it or threw.
        int nCode = status.getStatusCode();
        // Only 200 counts as success; 204, 302 or 404 all throw, with the reason phrase when one
        // is available.
        if(nCode != 200)
        {
            // Stays empty if the reason phrase cannot be read.
            String strStatusText = "";
            try
            {
                strStatusText = status.getReasonPhrase();
            }
            catch(Exception e)
            {
            }
			// The response is closed before throwing because the caller never gets a handle to it.
			if(resp != null) {
				try {
					resp.close();
				} catch (IOException e) {
					
				}
				resp = null;
			}
            strURL = Utility.getMainURL(strURL);
            throw new RuntimeException("Http code: " + nCode + ":" + strStatusText + "," + strURL);
        }
        return resp;
    }

    /**
     * reading response to String
     */
    private String readResponse(HttpUriRequest method, String strURL, Map<String, String> mapHeader,
			String strContentCharset, boolean bJsonResp)
    {
    	// Sets a custom request header to text/json or text/xml by bJsonResp; the reply is still
    	// checked by its own Content-Type below.
    	if(bJsonResp) {
    		method.setHeader("Resp-Content-Type", "text/json");
    	}
    	else {
    		method.setHeader("Resp-Content-Type", "text/xml");
    	}
		CloseableHttpResponse resp = this.extecuteMethod(strURL, method);
        InputStream stream = null;
		HttpEntity entity = resp.getEntity();
        try
        {
			stream = entity.getContent();
            // Collects the body in memory in chunks of up to 10,240 bytes, so the whole reply is
            // held at once.
            ByteArray baData = new ByteArray(1024*10);
            byte[] bysData = new byte[1024*10];
            // available() is never negative, so the loop ends only when read returns -1.
            for(;stream.available()>=0;) {
				int nSize = stream.read(bysData);
				if(nSize < 0)
				{
					break;
				}
            	baData.write(bysData, 0, nSize);
            }
			// When the reply's Content-Type names a charset, it replaces strContentCharset, e.g.
			// 'text/html; charset=GBK' becomes 'gbk' after lowercasing. With no Content-Type
			// header the passed charset is kept and no type check is made.
			Header headerContentType = entity.getContentType();
			if(headerContentType != null) {
				String strContentType = headerContentType.getValue().trim().toLowerCase();
				// Any type outside text/, such as application/json, is rejected; the catch below
				// wraps it as an HttpException.
				if(!strContentType.startsWith("text/")) {
					throw new RuntimeException("Invalid content type: " + strContentType);
				}
				int nIndex = strContentType.indexOf("charset=");
				if(nIndex >= 0) {
					strContentCharset = strContentType.substring(nIndex + "charset=".length()).trim();
				}
			}
			// An unknown charset name throws here and is wrapped by the catch below.
			String strData = new String(baData.readAll(), strContentCharset);
            return strData;
        }
        catch(Exception e)
        {
			// A failed read also clears idle connections before rethrowing.
			this.init();
			strURL = Utility.getMainURL(strURL);
            throw new RuntimeException("HttpException: " + e.getMessage() + ',' + strURL, e);
        }
        finally
        {
            // Runs on both success and failure, closing the content stream and then the response.
            if(stream != null)
            {
                Utility.closeStream(stream);
            }
            try {
				resp.close();
			} catch (IOException e) {
				
			}
        }
    }

    /**
     * Unlike readResponse it sends no Resp-Content-Type header, accepts any content type and falls
     * back to UTF-8 when the reply names no charset.
     */
    private String readTextResponse(HttpUriRequest method, String strURL, Map<String, String> mapHeader)
    {
		CloseableHttpResponse resp = this.extecuteMethod(strURL, method);
        InputStream stream = null;
        HttpEntity entity = resp.getEntity();
        try
        {
            stream = entity.getContent();
            ByteArray baData = new ByteArray(1024 * 10);
            byte[] bysData = new byte[1024 * 10];
            for(; stream.available() >= 0;)
            {
                int nSize = stream.read(bysData);
                if(nSize < 0)
                {
                    break;
                }
                baData.write(bysData, 0, nSize);
            }
            // Null marks that the reply named no charset.
            String strContentCharset = null;
			Header headerContentType = entity.getContentType();
			if(headerContentType != null) {
				String strContentType = headerContentType.getValue().trim().toLowerCase();
				int nIndex = strContentType.indexOf("charset=");
				if(nIndex >= 0) {
					strContentCharset = strContentType.substring(nIndex + "charset=".length()).trim();
				}
			}
            if(strContentCharset == null)
            {
                strContentCharset = "utf-8";
            }
            String strData = new String(baData.readAll(), strContentCharset);
            return strData;
        }
        catch(Exception e)
        {
			this.init();
			strURL = Utility.getMainURL(strURL);
			throw new RuntimeException("HttpException: " + e.getMessage() + ',' + strURL, e);
        }
        finally
        {
            if(stream != null)
            {
                Utility.closeStream(stream);
            }
            try {
				resp.close();
			} catch (IOException e) {
				
			}
        }
    }

    /**
     * reading response to bytes
     */
    private byte[] readResponse(HttpUriRequest method, String strURL, Map<String, String> mapHeader)
    {
    	// Asks for octet-stream; the body is returned raw, with no content-type check or decoding.
    	method.setHeader("Resp-Content-Type", "application/octet-stream");
		CloseableHttpResponse resp = this.extecuteMethod(strURL, method);
        InputStream stream = null;
		HttpEntity entity = resp.getEntity();
        try
        {
			stream = entity.getContent();
            ByteArray baData = new ByteArray(1024*10);
            byte[] bysData = new byte[1024*10];
            for(;stream.available()>=0;) {
				int nSize = stream.read(bysData);
				if(nSize < 0)
				{
					break;
				}
            	baData.write(bysData, 0, nSize);
            }
            // The whole body is held in memory before being returned.
            return baData.readAll();
        }
        catch(Exception e)
        {
			this.init();
			strURL = Utility.getMainURL(strURL);
			throw new RuntimeException("HttpException: " + e.getMessage() + ',' + strURL, e);
        }
        finally
        {
            if(stream != null)
            {
                Utility.closeStream(stream);
            }
            try {
				resp.close();
			} catch (IOException e) {
				
			}
        }
    }

    /**
     * loading Page Text
     */
    public String getForText(String strURL)
    {
        // No extra headers, UTF-8 fallback charset and the text/xml reply header.
        return getForText(strURL, null, false);
    }

    /**
     * loading Page Text
     */
    public String getForText(String strURL, boolean bJsonResp)
    {
        return getForText(strURL, null, bJsonResp);
    }

    /**
     * loading Page Text
     */
    public String getForText(String strURL, Map<String, String> mapHeader)
    {
        // UTF-8 is only the fallback; a charset in the reply's Content-Type wins.
        return getForText(strURL, mapHeader, "utf-8", false);
    }

    /**
     * loading Page Text
     */
    public String getForText(String strURL, Map<String, String> mapHeader, boolean bJsonResp)
    {
        return getForText(strURL, mapHeader, "utf-8", bJsonResp);
    }
    
    /**
     * loading Page Text
     */
    public String getForText(String strURL, Map<String, String> mapHeader, String strContentCharset, boolean bJsonResp)
    {
        if(HttpClient.logger.isDebugEnabled())
        {
            HttpClient.logger.debug("HttpClient GET for: " + strURL);
        }
        HttpGet method = new HttpGet(strURL);

        // Caller headers go first, so the Connection header set after them replaces any Connection
        // value the caller gave.
        if(mapHeader != null)
        {
            Iterator<Map.Entry<String, String>> iter = mapHeader.entrySet().iterator();
            while(iter.hasNext())
            {
				Map.Entry<String, String> entry = iter.next();
				method.setHeader(entry.getKey(), entry.getValue());
			}
		}
        method.setHeader("Connection", "keep-alive");
        // set cookie
        synchronized(this.hmCookie)
        {
			// Each cookie becomes its own Cookie header: with a=1 and b=2 stored, two headers
			// 'a=1' and 'b=2' are added. The lock keeps addCookie from changing the map during the
			// walk.
			for(Map.Entry<String, String> item : this.hmCookie.entrySet()) {
				method.addHeader("Cookie", item.getKey() + "=" + item.getValue());
			}
        }

        String strContent = readResponse(method, strURL, mapHeader, strContentCharset, bJsonResp);
        return strContent;
    }

    /**
     * loading Page Text
     */
    public String getForText(String strURL, Map<String, String> mapHeader, String strContentCharset)
    {
    	// Keeps the text/xml reply header.
    	return this.getForText(strURL, mapHeader, strContentCharset, false);
    }

    /**
     * loading Page Data
     */
    public byte[] getForData(String strURL, Map<String, String> mapHeader)
    {
        if(HttpClient.logger.isDebugEnabled())
        {
            HttpClient.logger.debug("HttpClient GET for: " + strURL);
        }
        HttpGet method = new HttpGet(strURL);

        if(mapHeader != null)
        {
            Iterator<Map.Entry<String, String>> iter = mapHeader.entrySet().iterator();
            while(iter.hasNext())
            {
				Map.Entry<String, String> entry = iter.next();
				method.setHeader(entry.getKey(), entry.getValue());
			}
		}
        method.setHeader("Connection", "keep-alive");
        // set cookie
        synchronized(this.hmCookie)
        {
			for(Map.Entry<String, String> item : this.hmCookie.entrySet()) {
				method.addHeader("Cookie", item.getKey() + "=" + item.getValue());
			}
        }

        byte[] bysResponse = readResponse(method, strURL, mapHeader);
        return bysResponse;
    }

    /**
     * posting and loading Page Text
     */
    public String postForText(String strURL, String strBody)
    {
        // No extra headers, UTF-8 form and reply charsets, text/xml reply header.
        return postForText(strURL, strBody, null, false);
    }

    /**
     * posting and loading Page Text
     */
    public String postForText(String strURL, String strBody, boolean bJsonResp)
    {
        return postForText(strURL, strBody, null, bJsonResp);
    }

    /**
     * posting and loading Page Text
     */
    public String postForText(String strURL, String strBody, Map<String, String> mapHeader, boolean bJsonResp)
    {
        // Both the form body and the fallback reply charset default to UTF-8.
        return postForText(strURL, strBody, mapHeader, "utf-8", "utf-8", bJsonResp);
    }

    /**
     * posting and loading Page Text
     */
    public String postForText(String strURL, String strBody, Map<String, String> mapHeader, String strFormDataCharset,
			String strContentCharset, boolean bJsonResp)
    {
        if(HttpClient.logger.isDebugEnabled())
        {
            HttpClient.logger.debug("HttpClient POST for: " + strURL);
        }
        // Same header order as getForText: caller headers, then keep-alive, then cookies.
        HttpPost method = new HttpPost(strURL);

        if(mapHeader != null)
        {
            Iterator<Map.Entry<String, String>> iter = mapHeader.entrySet().iterator();
            while(iter.hasNext())
            {
				Map.Entry<String, String> entry = iter.next();
				method.setHeader(entry.getKey(), entry.getValue());
			}
		}
        method.setHeader("Connection", "keep-alive");
        // set cookie
        synchronized(this.hmCookie)
        {
			for(Map.Entry<String, String> item : this.hmCookie.entrySet()) {
				method.addHeader("Cookie", item.getKey() + "=" + item.getValue());
			}
        }

		// strBody is sent with a form-urlencoded content type in strFormDataCharset. It is not
		// URL-encoded here, so the caller supplies a ready form string such as a=1&b=2.
		HttpEntity entity = new StringEntity(strBody, ContentType.create("application/x-www-form-urlencoded",
				strFormDataCharset));
		method.setEntity(entity);
        String strContent = readResponse(method, strURL, mapHeader, strContentCharset, bJsonResp);
        return strContent;
    }

    /**
     * posting and loading Page Text
     */
    public String postForText(String strURL, String strBody, Map<String, String> mapHeader,
            String strFormDataCharset, String strContentCharset)
    {
    	// bJsonResp is false, so the text/xml reply header is sent.
    	return this.postForText(strURL, strBody, mapHeader, strFormDataCharset, strContentCharset, false);
    }
    
    /**
     * posting and loading Page Text
     */
    public String postForText(String strURL, byte[] bysBody, Map<String, String> mapHeader,
			String strContentCharset, boolean bJsonResp)
    {
        if(HttpClient.logger.isDebugEnabled())
        {
            HttpClient.logger.debug("HttpClient POST for: " + strURL);
        }
        HttpPost method = new HttpPost(strURL);

        if(mapHeader != null)
        {
            Iterator<Map.Entry<String, String>> iter = mapHeader.entrySet().iterator();
            while(iter.hasNext())
            {
				Map.Entry<String, String> entry = iter.next();
				method.setHeader(entry.getKey(), entry.getValue());
			}
		}
        method.setHeader("Connection", "keep-alive");
        // Set after the caller's headers, so it overrides any Content-Type they passed.
        method.setHeader("Content-Type", "application/octet-stream");
        // set cookie
        synchronized(this.hmCookie)
        {
			for(Map.Entry<String, String> item : this.hmCookie.entrySet()) {
                method.addHeader("Cookie", item.getKey() + "=" + item.getValue());
            }
        }

		// The byte body goes out unchanged; the reply is still decoded as text with the type check
		// of readResponse.
		HttpEntity entity = new ByteArrayEntity(bysBody);
		method.setEntity(entity);
        String strContent = readResponse(method, strURL, mapHeader, strContentCharset, bJsonResp);
        return strContent;
    }

    /**
     * posting and loading Page Text
     */
    public String postForText(String strURL, byte[] bysBody, Map<String, String> mapHeader,
			String strContentCharset)
    {
    	return this.postForText(strURL, bysBody, mapHeader, strContentCharset, false);
    }

    /**
     * posting and loading Page Data
     */
    public byte[] postForData(String strURL, byte[] bysBody, Map<String, String> mapHeader)
    {
        if(HttpClient.logger.isDebugEnabled())
        {
            HttpClient.logger.debug("HttpClient POST for: " + strURL);
        }
        HttpPost method = new HttpPost(strURL);

        if(mapHeader != null)
        {
            Iterator<Map.Entry<String, String>> iter = mapHeader.entrySet().iterator();
            while(iter.hasNext())
            {
				Map.Entry<String, String> entry = iter.next();
				method.setHeader(entry.getKey(), entry.getValue());
			}
		}
        method.setHeader("Connection", "keep-alive");
        // Same forced octet-stream type as the byte postForText; the reply comes back as raw
        // bytes.
        method.setHeader("Content-Type", "application/octet-stream");
        // set cookie
        synchronized(this.hmCookie)
        {
			for(Map.Entry<String, String> item : this.hmCookie.entrySet()) {
                method.addHeader("Cookie", item.getKey() + "=" + item.getValue());
            }
        }

		HttpEntity entity = new ByteArrayEntity(bysBody);
		method.setEntity(entity);
        byte[] bysContent = readResponse(method, strURL, mapHeader);
        return bysContent;
    }

    public String loadText(String strURL)
    {
        return loadText(strURL, null);
    }

    /**
     * loading Page Text
     */
    public String loadText(String strURL, Map<String, String> mapHeader)
    {
        // Sends no Resp-Content-Type header, skips the text/ type check and logs nothing, unlike
        // getForText.
        HttpGet method = new HttpGet(strURL);

        if(mapHeader != null)
        {
            Iterator<Map.Entry<String, String>> iter = mapHeader.entrySet().iterator();
            while(iter.hasNext())
            {
				Map.Entry<String, String> entry = iter.next();
				method.setHeader(entry.getKey(), entry.getValue());
			}
		}
        method.setHeader("Connection", "keep-alive");
        // set cookie
        synchronized(this.hmCookie)
        {
			for(Map.Entry<String, String> item : this.hmCookie.entrySet()) {
                method.addHeader("Cookie", item.getKey() + "=" + item.getValue());
            }
        }

        String strContent = readTextResponse(method, strURL, mapHeader);
        return strContent;
    }
    
	/**
	 * Builds the pool and client from the stored settings. Connection limits apply both in total
	 * and per route. Keep-alive is fixed at 300,000 ms, 5 minutes. A later call, after a failure,
	 * only closes the pool's idle connections: the next try opens a fresh one, and requests in
	 * flight on other threads keep theirs. Synchronized so retries from several threads do not
	 * run it at the same time.
	 */
	private synchronized void init() {
		if(this.manager != null) {
			this.manager.closeExpiredConnections();
			this.manager.closeIdleConnections(0, TimeUnit.MILLISECONDS);
			return;
		}
		SocketConfig.Builder sc = SocketConfig.custom();
		// Socket read timeout in milliseconds, from nDataTimeout.
		sc.setSoTimeout(this.nDataTimeout);
		sc.setRcvBufSize(this.nRecieveBufferSize);
		sc.setSndBufSize(this.nSendBufferSize);
		sc.setSoKeepAlive(true);
		PoolingHttpClientConnectionManager managerNew = new PoolingHttpClientConnectionManager();
		managerNew.setMaxTotal(this.nMaxConnectionCount);
		managerNew.setDefaultMaxPerRoute(this.nMaxConnectionCount);
		managerNew.setDefaultSocketConfig(sc.build());
		HttpClientBuilder builder4 = HttpClientBuilder.create();
		builder4.setConnectionManager(managerNew);
		// A shared manager is not shut down when the client is closed.
		builder4.setConnectionManagerShared(true);
		builder4.setKeepAliveStrategy(new MyKeepAliveStrategy(300000));
		this.httpClient = builder4.build();
		this.manager = managerNew;
	}
    
    public HttpClient()
    {
        // Defaults to 1000 * 60 * 5 = 300,000 ms read timeout; the chained constructors add 10,000
        // connections and 64 KiB socket buffers.
        this(1000 * 60 * 5);
    }

    public HttpClient(int nDataTimeout)
    {
        // 10,000 is applied both as the total and as the per-route limit by init.
        this(nDataTimeout, 10000);
    }
	
	public HttpClient(int nDataTimeout, int nMaxConnectionCount) {
		// 64 * 1024 = 65,536 bytes for both receive and send buffers.
		this(nDataTimeout, nMaxConnectionCount, 64*1024, 64*1024);
	}
	
	public HttpClient(int nDataTimeout, int nMaxConnectionCount, int nRecieveBufferSize,
						int nSendBufferSize) {
		this.nDataTimeout = nDataTimeout;
		this.nMaxConnectionCount = nMaxConnectionCount;
		this.nRecieveBufferSize = nRecieveBufferSize;
		this.nSendBufferSize = nSendBufferSize;
		// Runs last because init reads the fields set just above.
		this.init();
		
	}
	
	/**
	 * Gives every response the same keep-alive time, whatever the server's Keep-Alive header says.
	 */
	class MyKeepAliveStrategy implements ConnectionKeepAliveStrategy {

		private long lTimeMS;

		@Override
		public long getKeepAliveDuration(HttpResponse resp, HttpContext context) {
			// Milliseconds, as HttpClient reads keep-alive durations.
			return this.lTimeMS;
		}

		/**
		 * Private, but the enclosing class may call it, as init does.
		 */
		private MyKeepAliveStrategy(long lTimeMS) {
			this.lTimeMS = lTimeMS;
		}
	}

}
