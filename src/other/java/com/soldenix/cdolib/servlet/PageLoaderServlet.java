/*
 * Fetches a remote page on the caller's behalf and returns its text as UTF-8 XML. init reads init
 * parameters for the request parameter name, three charsets and an allowed URL prefix. doGet takes
 * the target URL from the request, answers 403 unless the URL starts with that prefix, fetches it
 * with HttpClient.getForText, and writes the text through outputData. If no PageURLPrefix init
 * parameter is set, every request is refused.
 */
package com.soldenix.cdolib.servlet;

import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.net.HttpClient;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @serialVersionUID 974297638631348851L
 */
public class PageLoaderServlet extends HttpServlet
{
    private static final long serialVersionUID = 974297638631348851L;

    /**
     * Name of the request parameter that carries the target URL; it defaults to "url".
     */
    private String strURLName;
    private String strURICharset;
    private String strElementCharset;
    private String strContentCharset;
    /**
     * Required start of every target URL; null means no URL is allowed.
     */
    private String strURLPrefix;
    
    private void outputData(HttpServletResponse response, String strData)
        throws ServletException
    {
        // The text is encoded once up front, so the declared length matches the bytes written.
        byte[] bysOutput = strData.getBytes(Utility.getCharset("utf-8"));

        response.setContentType("text/xml;charset=utf-8");
        response.setContentLength(bysOutput.length);
        response.setHeader("Content-Length", "" + bysOutput.length);
        OutputStream objOutputStream = null;
        try
        {
            objOutputStream = response.getOutputStream();
            objOutputStream.write(bysOutput);
        } catch (Exception ex)
        {
            throw new ServletException(ex);
        } finally
        {
            // The stream is closed in finally even when the write fails, and that failure is
            // rethrown wrapped in a ServletException.
            Utility.closeStream(objOutputStream);
        }
    }
   
    private String getParameter(ServletConfig config, String strName, String strDefaultValue)
    {
        // A missing init parameter gives the default, while an empty value is kept as it is.
        String strValue = config.getInitParameter(strName);
        if (strValue == null)
        {
            return strDefaultValue;
        }
        return strValue;
    }
    
    /**
     * 初始化本Servlet，本方法在加载后会自动执行
     */
    @Override
    public void init(ServletConfig config)
    {
        try
        {
            // This override declares no checked exception, so a ServletException from the
            // superclass is rethrown unchecked.
            super.init(config);
        }
        catch (ServletException e)
        {
            throw new RuntimeException(e);
        }
        // Has the same effect as getParameter(config, "PageURLName", "url").
        strURLName = config.getInitParameter("PageURLName");
        if (strURLName == null)
            strURLName = "url";
        strURICharset = getParameter(config, "URICharset", "utf-8");
        strElementCharset = getParameter(config, "ElementCharset", "utf-8");
        strContentCharset = getParameter(config, "ContentCharset", "utf-8");
        // Has no default, which leaves the servlet refusing all requests until it is configured.
        strURLPrefix = config.getInitParameter("PageURLPrefix");
    }

    @Override
    public void doGet(HttpServletRequest request,HttpServletResponse response)
        throws ServletException, IOException
    {
        String strURL = request.getParameter(strURLName);
        if (strURL == null || strURLPrefix == null || !strURL.startsWith(strURLPrefix))
        {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        HttpClient httpClient = new HttpClient();
        try
        {
            // The three configured charsets are passed in the order URI, element, content, and any
            // failure becomes a ServletException.
            String strText = httpClient.getForText(strURL, null, strURICharset, strElementCharset, strContentCharset);
            outputData(response, strText);
        }
        catch(Exception e)
        {
            throw new ServletException(e);
        }
   }
}
