/*
 * Serves a request/response gateway over HTTP. GET and POST both land in doPost, which picks a
 * reader by the Content-Type prefix: octet-stream, text/xml, or form-urlencoded, the last also
 * used when no type is sent. Each reader takes the whole body, as bytes or as a UTF-8 string, then
 * switches on the cdo-method header to one of five abstract hooks that a subclass supplies in a
 * byte[] and a String form. handleTrans and checkToDo return a payload that outputData writes back
 * with an explicit length, while raiseTrans, handleEvent and raiseEvent get an empty reply set up
 * first and then run. Unknown content types, bodies without a positive length and unmatched method
 * names end in a ServletException.
 */
package com.soldenix.cdolib.servlet;

import com.soldenix.cdolib.base.Utility;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * <pre>
 * CDOGateway服务端的Servlet： 为用户的Servlet提供CDOGateway的请求接口
 *
 * 1、通过handleTrans，处理客户端的同步请求；
 * 2、通过raiseTrans，处理客户端的异步请求；
 * 3、通过handleEvent，接收客户端发来的事件；
 * 4、通过raiseEvent，接收客户端发来的异步事件；
 * 5、通过checkToDo，向客户端发送任务；
 *
 *  HTTP头说明：
 *  cdo-method：请求方法；
 *
 * 类名：com.soldenix.cdolib.servlet.CDOGatewayServlet
 *
 */
public abstract class CDOGatewayServlet
        extends HttpServlet {
    
    //********************************************************************
    // 变量定义
    //********************************************************************
    
    private static final long serialVersionUID = -5885301311680500345L;
    
    /**
     * Shared by all instances; records write failures and unmatched cdo-method values before they
     * are rethrown.
     */
    private static Logger log = Logger.getLogger(CDOGatewayServlet.class);
    
    //********************************************************************
    // 私有函数
    //********************************************************************
    
    //--同步方式：输出数据--------------------------------------------------------
    private void outputData(HttpServletResponse response, byte[] bysData)
            throws ServletException {
        // Binary replies are typed octet-stream; a null or zero-length array still gives a valid
        // reply with Content-Length 0, and no output stream is opened for it.
        response.setContentType("application/octet-stream");
        if (bysData != null && bysData.length != 0) {
            response.setContentLength(bysData.length);
            // Declared outside the try so the finally block can reach it whether the write
            // succeeded or failed.
            OutputStream out = null;
            try {
                out = response.getOutputStream();
                out.write(bysData);
            } catch (Exception e) {
                // Logged here and wrapped, so the failure leaves doPost as a ServletException.
                log.error(e.getMessage(), e);
                throw new ServletException(e);
            } finally {
                Utility.closeStream(out);
            }
        } else {
            response.setContentLength(0);
        }//end:(bysData != null && bysData.length != 0)
    }
    
    //--同步方式：输出数据--------------------------------------------------------
    private void outputData(HttpServletResponse response, String strData)
            throws ServletException {
        
        // Text replies are typed as UTF-8 XML; as with the byte version, null or empty text
        // produces a zero-length reply.
        response.setContentType("text/xml;charset=utf-8");
        if (strData != null && strData.length() != 0) {
            
            byte[] bysOutput = null;
            try {
                // The length must come from the encoded bytes, not the String: "中文" is 2 chars but
                // 6 UTF-8 bytes, so Content-Length here becomes 6.
                bysOutput = strData.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is not expected to run;
                // it is rethrown unchecked so the method need not declare it.
                throw new RuntimeException(e);
            }
            
            response.setContentType("text/xml;charset=utf-8");
            response.setContentLength(bysOutput.length);
            response.setHeader("Content-Length", "" + bysOutput.length);
            
            OutputStream out = null;
            try {
                out = response.getOutputStream();
                out.write(bysOutput);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                throw new ServletException(e);
            } finally {
                Utility.closeStream(out);
            }
        } else {
            response.setContentLength(0);
        }//end:(strData != null && strData.length() != 0)
    }
    
    //********************************************************************
    // 公开函数
    //********************************************************************
    //--初始化-----------------------------------------------------------
    public void init(ServletConfig config) {
        // Wraps the checked ServletException from the parent init in a RuntimeException; the
        // parent call is what stores the config that getServletConfig later returns.
        try {
            super.init(config);
        } catch (ServletException e) {
            throw new RuntimeException(e);
        }
    }
    
    //--处理GET方式请求---------------------------------------------------
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // GET is handled exactly like POST, so the GET's Content-Type, often absent and then
        // treated as form data, picks the reader.
        doPost(request, response);
    }

    //--处理数据类型的POST请求--------------------------------------------
    private void doDataPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        //初始化
        byte[] bysData = null, bysData2 = null;
        String strAction = null;
        
        //得到数据流大小
        int nContentLength = request.getContentLength();
        
        // A length of -1 (unknown, as with a chunked upload) or 0 is rejected, so no hook is
        // called without a declared body length.
        if (nContentLength > 0) {
            
            //读取数据流
            ServletInputStream in = request.getInputStream();
            // readNBytes stops at the declared length or at end of stream, whichever comes first,
            // so a short body yields a shorter array instead of waiting for the rest.
            bysData = in.readNBytes(nContentLength);
            Utility.closeStream(in);
            
            //HTTP头信息
            strAction = request.getHeader("cdo-method");
        } else {
            // The referer header is only added to the message for diagnosis; it reads as null when
            // the client sends none.
            throw new ServletException("Invalid CDO request from: " + request.getHeader("referer"));
        }//end:if(nContentLength>0)
        
        //分析请求类型
        switch (strAction) {
            // Synchronous call: the hook's returned bytes become the reply body, and a null return
            // gives an empty reply.
            case "handleTrans": {
                //处理请求
                bysData2 = handleTrans(request, response, bysData);
                //输出数据
                outputData(response, bysData2);
                break;
            }
            // Asynchronous call: the empty reply is prepared before the hook runs, so the client
            // receives no payload for this method whatever the hook does.
            case "raiseTrans": {
                //输出数据
                outputData(response, (byte[]) null);
                //处理请求
                raiseTrans(request, response, bysData);
                break;
            }
            // handleEvent and raiseEvent get only the payload, not the request or response, so
            // they cannot read headers or write to the reply.
            case "handleEvent": {
                //输出数据
                outputData(response, (byte[]) null);
                //处理请求
                handleEvent(bysData);
                break;
            }
            case "raiseEvent": {
                //输出数据
                outputData(response, (byte[]) null);
                //处理请求
                raiseEvent(bysData);
                break;
            }
            // The client's payload goes to checkToDo, and its return value is sent back the same
            // way as for handleTrans.
            case "checkToDo": {
                //处理请求
                bysData2 = checkToDo(request, bysData);
                //输出数据
                outputData(response, bysData2);
                break;
            }
            // Matching is exact and case-sensitive, so a value such as "HandleTrans" ends up here.
            default:
                log.error("Invalid cdo-method: " + strAction);
                throw new ServletException("Invalid cdo-method: " + strAction);
        }
    }//end:doDataPost()
    
    
    //--处理表单POST方式请求--------------------------------------------------
    private void doFormPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // If the container has already parsed the form, the value arrives decoded here; otherwise
        // the raw body is read and decoded below.
        String strRequest = request.getParameter("$$CDORequest$$");
        if (strRequest == null) {
            int nContentLength = request.getContentLength();
            if (nContentLength > 0) {
                //读取数据流
                ServletInputStream in = request.getInputStream();
                byte[] bysData = in.readNBytes(nContentLength);
                Utility.closeStream(in);
                String strCharset = "utf-8";
                String strData = new String(bysData, strCharset);
                //去掉"$$CDORequest$$="前缀
                strRequest = strData.substring(15);
                // Form decoding also turns '+' into a space, as the urlencoded format requires.
                strRequest = URLDecoder.decode(strRequest, strCharset);
            } else {
                throw new ServletException("Invalid CDO request from: " + request.getHeader("referer"));
            }//end:if(nContentLength>0)
        }

        // Read only after the payload is known, and used the same way for the parameter path and
        // the raw-body path.
        String strAction = request.getHeader("cdo-method");
        //分析请求类型
        switch (strAction) {
            case "handleTrans": {
                //处理请求
                String strResponse = handleTrans(request, response, strRequest);
                //输出数据
                outputData(response, strResponse);
                break;
            }
            // The async and event branches pass null typed as String, so the String overload of
            // outputData writes an empty text/xml reply.
            case "raiseTrans":
                //输出数据
                outputData(response, (String) null);
                //处理请求
                raiseTrans(request, response, strRequest);
                break;
            case "handleEvent":
                //输出数据
                outputData(response, (String) null);
                //处理请求
                handleEvent(strRequest);
                break;
            case "raiseEvent":
                //输出数据
                outputData(response, (String) null);
                //处理请求
                raiseEvent(strRequest);
                break;
            case "checkToDo": {
                //处理请求
                String strResponse = checkToDo(request, strRequest);
                //输出数据
                outputData(response, strResponse);
                break;
            }
            default:
                log.error("Invalid cdo-method: " + strAction);
                throw new ServletException("Invalid cdo-method: " + strAction);
        }
    }

    //--处理XML的POST方式请求-------------------------------------------------
    private void doXMLPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        //初始化
        String strAction = null;
        
        //得到数据流大小
        int nContentLength = request.getContentLength();
        
        // Same length rule as doDataPost: only a positive declared Content-Length is accepted.
        if (nContentLength > 0) {
            
            //读取数据流
            ServletInputStream in = request.getInputStream();
            byte[] bysData = in.readNBytes(nContentLength);
            Utility.closeStream(in);
            String strCharset = "utf-8";
            // The body is decoded as UTF-8 whatever charset the Content-Type names, and passed
            // whole to the String hooks without URL decoding.
            String strRequest = new String(bysData, strCharset);
            
            //HTTP头信息
            strAction = request.getHeader("cdo-method");
            
            String strResponse = null;
            //分析请求类型
            switch (strAction) {
                case "handleTrans":
                    //处理请求
                    strResponse = handleTrans(request, response, strRequest);
                    //输出数据
                    outputData(response, strResponse);
                    break;
                case "raiseTrans":
                    //输出数据
                    outputData(response, (String) null);
                    //处理请求
                    raiseTrans(request, response, strRequest);
                    break;
                case "handleEvent":
                    //输出数据
                    outputData(response, (String) null);
                    //处理请求
                    handleEvent(strRequest);
                    break;
                // This branch calls the byte[] overload of outputData, so its empty reply is typed
                // application/octet-stream rather than text/xml.
                case "raiseEvent":
                    //输出数据
                    outputData(response, (byte[]) null);
                    //处理请求
                    raiseEvent(strRequest);
                    break;
                case "checkToDo":
                    //处理请求
                    strResponse = checkToDo(request, strRequest);
                    //输出数据
                    outputData(response, strResponse);
                    break;
                default:
                    log.error("Invalid cdo-method: " + strAction);
                    throw new ServletException("Invalid cdo-method: " + strAction);
            }
        } else {
            throw new ServletException("Invalid CDO request from: " + request.getHeader("referer"));
        }//end:if(nContentLength>0)
    }


    //--处理POST方式请求--------------------------------------------------
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        //获得客户端提交的文本类型
        String strType = request.getContentType();

        // A missing Content-Type is treated as form data, so a bare POST, or a GET routed here,
        // goes to doFormPost.
        if (strType == null) strType = "application/x-www-form-urlencoded";
        // Lower-casing plus prefix matching lets values such as "Text/XML; charset=UTF-8" still
        // reach doXMLPost.
        strType = strType.toLowerCase();

        //请求是二进制数据
        if (strType.startsWith("application/octet-stream")) {
            doDataPost(request, response);
            return;
        }

        //请求是文本数据
        if (strType.startsWith("text/xml")) {
            doXMLPost(request, response);
            return;
        }

        //表单数据
        if (strType.startsWith("application/x-www-form-urlencoded")) {
            doFormPost(request, response);
            return;
        }

        //未知类型
        throw new ServletException("Invalid CDO request type: " + strType);
    }//end:doPost(HttpServletRequest,HttpServletResponse)

    
    //---------------------------------------------------------------------
    // 虚拟函数
    //---------------------------------------------------------------------

    //--请求：执行同步事务---------------------------------------------------
    public abstract byte[] handleTrans(HttpServletRequest request,
                                       HttpServletResponse response,
                                       byte[] bysData);

    //--请求：执行异步事务--------------------------------------------------
    public abstract void raiseTrans(HttpServletRequest request,
                                    HttpServletResponse response,
                                    byte[] bysData);

    //--请求：处理接到的事件---------------------------------------------
    public abstract void handleEvent(byte[] bysData);

    //--请求：发送异步事件----------------------------------------------
    public abstract void raiseEvent(byte[] bysData);

    //---------------------------------------------------------------------
    //--响应：检查并处理任务---------------------------------------------
    public abstract byte[] checkToDo(HttpServletRequest request,
                                     byte[] bysData);

    //---------------------------------------------------------------------
    //--请求：执行同步事务---------------------------------------------------
    public abstract String handleTrans(HttpServletRequest request,
                                       HttpServletResponse response,
                                       String strData);

    //--请求：执行异步事务--------------------------------------------------
    public abstract void raiseTrans(HttpServletRequest request,
                                    HttpServletResponse response,
                                    String strData);

    //--请求：处理接到的事件---------------------------------------------
    public abstract void handleEvent(String strData);

    //--请求：发送异步事件----------------------------------------------
    public abstract void raiseEvent(String strData);

    //---------------------------------------------------------------------
    //--响应：检查并处理任务---------------------------------------------
    public abstract String checkToDo(HttpServletRequest request,
                                     String strData);
}//end:abstract class CDOGatewayServlet
