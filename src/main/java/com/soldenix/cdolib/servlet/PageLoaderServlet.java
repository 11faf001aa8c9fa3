/*
 * Relays a page: the target URL comes from a request parameter, must begin with a configured
 * prefix, is fetched through HttpClient and decoded with the configured content charset, and its
 * text is returned as UTF-8 text/xml. init reads every setting once from the servlet config, doGet
 * checks the URL and fetches it, and outputData sets the length headers and streams the bytes. Any
 * fetch or write failure reaches the container as a ServletException.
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
 * 页面读取的Servlet：
 * 通过URL取得页面的输出，以text/xml类型返回；
 *
 * 类名：com.soldenix.cdolib.servlet.PageLoaderServlet
 */

public class PageLoaderServlet extends HttpServlet {
    
    //********************************************************************
    // 常量定义
    //********************************************************************
    
    private static final long serialVersionUID = 974297638631348851L;
    
    //********************************************************************
    // 变量定义
    //********************************************************************
    
    //URL的参数名
    private String strURLName;
    
    //URI的编码字符集
    private String strURICharset;
    
    //通用元素的编码字符集
    private String strElementCharset;
    
    //URL的页面编码字符集
    private String strContentCharset;
    
    //只读取以此开头的URL
    private String strURLPrefix;
    
    //********************************************************************
    // 私有函数
    //********************************************************************
    
    //--输出数据--------------------------------------------------------
    private void outputData(HttpServletResponse response, String strData)
            throws ServletException {
        // The length headers must count encoded bytes, not characters, so the text is encoded
        // first; text with multi-byte characters gives a byte count larger than its length.
        byte[] bysOutput = strData.getBytes(Utility.getCharset("utf-8"));
        response.setContentType("text/xml;charset=utf-8");
        response.setContentLength(bysOutput.length);
        response.setHeader("Content-Length", "" + bysOutput.length);
        
        //输出数据
        OutputStream out = null;
        try {
            out = response.getOutputStream();
            out.write(bysOutput);
        } catch (Exception e) {
            throw new ServletException(e);
        } finally {
            // Runs in finally, so the stream is closed whether or not the write succeeded.
            Utility.closeStream(out);
        }
    }//end:outputData(HttpServletResponse,String)
    
    //--读取配置项--------------------------------------------------------
    private String getParameter(ServletConfig config, String strName, String strDefaultValue) {
        String strValue = config.getInitParameter(strName);
        // Only a missing init parameter yields the default; an empty string is kept as given.
        return (strValue == null) ? strDefaultValue : strValue;
    }//end:getParameter(ServletConfig,String)
    
    //********************************************************************
    // 公开函数
    //********************************************************************
    //--初始化-----------------------------------------------------------
    public void init(ServletConfig config) {
        // init(ServletConfig) declares no checked exception here, so a failure in the parent is
        // rethrown unchecked and the servlet does not load.
        try {
            super.init(config);
        } catch (ServletException e) {
            throw new RuntimeException(e);
        }
        strURLName = config.getInitParameter("PageURLName");
        if (strURLName == null) strURLName = "url";
        strURICharset = getParameter(config, "URICharset", "utf-8");
        strElementCharset = getParameter(config, "ElementCharset", "utf-8");
        strContentCharset = getParameter(config, "ContentCharset", "utf-8");
        // No default here: when PageURLPrefix is not configured, doGet answers every request with
        // 403.
        strURLPrefix = config.getInitParameter("PageURLPrefix");
    }//end:init(ServletConfig)
    
    //--处理GET方式请求---------------------------------------------------
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        //读取数据请求的URL
        String strURL = request.getParameter(strURLName);
        // Three cases end in 403: no URL parameter, no configured prefix, or a URL that does not
        // begin with the prefix; the comparison is literal and case-sensitive.
        if (strURL == null || strURLPrefix == null || !strURL.startsWith(strURLPrefix)) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        
        HttpClient oHttpClient = new HttpClient();
        String strText;
        try {
            // The page is decoded with ContentCharset (utf-8 unless configured) and is then
            // re-encoded as UTF-8 in outputData.
            strText = oHttpClient.getForText(strURL, null, strContentCharset);
            //向客户端返回信息
            outputData(response, strText);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }//end:doGet(HttpServletRequest,HttpServletResponse)
}
