/*
 * Exposes a TCP server as a thin front over a SocketListener that it creates and owns. Port,
 * client limit and start are passed straight to the listener, and each constructor hands this
 * server to the listener so the listener can reach it. The On methods are empty here, and
 * OnRequest answers any request object with Return.OK.
 */
package com.soldenix.cdolib.net;

import com.soldenix.cdolib.base.Return;

///////////////////////////////////////////////////////////////////////////////
//
//                  Net Socket Server for Tcp/Ip Communication
//
//                             Types:    Server Class
//
///////////////////////////////////////////////////////////////////////////////

public class SocketServer
{

    //////////////////////////////////////////////////////////////////////////
    // public Method
    //////////////////////////////////////////////////////////////////////////

    public void setPort( int nPort )
    {
        sockListener.SetPort( nPort );
    }

    public int getPort()
    {
        return sockListener.GetPort();
    }

    public int getMaxClient()
    {
        return sockListener.m_nMaxClientCount;
    }

    // 启动服务
    public Return start()
    {
        // Returns whatever status the listener reports; the server itself keeps no running state.
        return sockListener.start();
    }

    // 客户端链接事件
    public void OnClientConnected( ExSocket sock )
    {
    }

    // 异常事件
    public void OnException( String strException )
    {
    }
    
    // 请求事件
    public Object OnRequest( Object objRequest )
    {
        return Return.OK;
    }
    //////////////////////////////////////////////////////////////////////////
    // Constructor
    //////////////////////////////////////////////////////////////////////////

    public SocketServer()
    {
        sockListener = new SocketListener();
        sockListener.setSocketServer( this );
    }

    public SocketServer( int nMaxClient )
    {
        // The limit goes to the listener, and getMaxClient later reads it back from the listener's
        // m_nMaxClientCount field.
        sockListener = new SocketListener( nMaxClient );
        sockListener.setSocketServer( this );
    }

    //////////////////////////////////////////////////////////////////////////
    // protected Data
    //////////////////////////////////////////////////////////////////////////

    protected SocketListener    sockListener;   // Socket口监听实体
}
