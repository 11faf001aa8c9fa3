package com.soldenix.cdolib.net;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.ThreadExt;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

///////////////////////////////////////////////////////////////////////////////
//
//                  Net Socket Server for Tcp/Ip Communication
//
//                             Types:    Listener Class
//
///////////////////////////////////////////////////////////////////////////////

public class SocketListener extends ThreadExt
{

    //////////////////////////////////////////////////////////////////////////
    // public Method
    //////////////////////////////////////////////////////////////////////////
    public void setSocketServer( SocketServer sock )
    {
        sockServer = sock;
    }

    // 获取服务器端口
    public int GetPort()
    {
        return m_nPort;
    }

    // 设置服务器端口
    public void SetPort( int nPort )
    {
        m_nPort = nPort;
    }

    // 判断是否开始监听
    public boolean IsOpened()
    {
        return m_bIsOpened;
    }

    // 获取同当前监听端口链接的某个客户端实体对应的 Socket 实体
    public ExSocket getSocketAt( int nIndex )
    {
        synchronized( this )
        {
            if( m_set.size() <= nIndex )
                return null;
    
            return (ExSocket)m_set.get( nIndex );
        }
    }

    // 获取同当前监听端口链接的所有客户端实体对应的 Socket 实体的总数量
    public int getSocketCount()
    {
        int nSize;
        synchronized( this )
        {
            nSize = m_set.size();
        }
        return nSize;
    }

    //////////////////////////////////////////////////////////////////////////
    // protected Method
    //////////////////////////////////////////////////////////////////////////

    // 设置构造函数
    protected SocketListener()
    {
        m_nMaxClientCount = 16;
        sockServer = null;

        m_nPort = 0;
        m_bIsOpened = false;
    }

    // 设置构造函数
    protected SocketListener( int nMaxClientCount )
    {
        m_nMaxClientCount = 1;
        if ( nMaxClientCount > 0 )
        {
            m_nMaxClientCount = nMaxClientCount;
        }
        sockServer = null;

        m_nPort = 0;
        m_bIsOpened = false;
    }

    // 监听线程主循环，接收客户端链接
    protected void threadProc()
    {
        bCanExit = false;
        while ( !bCanExit )
        {
            // 释放 CPU 线程, 1秒钟（超时释放）
            sleep( 1000 );

            // 维护内存中的链接信息，保证唯一性
            synchronized( this )
            {
                // 筛选客户端实体，如果会话关闭，收集垃圾
                for( int i = 0; i < m_set.size(); i ++ )
                {
                    ExSocket sockCur = (ExSocket)m_set.get( i );
                    if( !sockCur.isOpened() )
                        m_set.remove( i );
                }

                // 判断是否超出最大链接数量
                if( m_set.size() >= m_nMaxClientCount )
                    continue;
            }
            // accept waits outside the monitor, so getSocketCount and getSocketAt do not wait
            // for a client to connect
            try
            {
                // 监听客户端实体链接
                Socket sock = m_waiter.accept();

                // 设置读超时
                sock.setSoTimeout( 60000 ); 

                // 生成新的会话实体
                ExSocket sockNew = new ExSocket();
                sockNew.attachSocket( sock );

                synchronized( this )
                {
                    // 会话实体存入当前值集合
                    boolean bIsAdded = false;
                    int nConnectCount = m_set.size();
                    for( int i = 0; i < nConnectCount; i ++ )
                    {
                        ExSocket sockOld = (ExSocket)m_set.get( i );
                        if( sockOld.isOpened() )
                            continue;
                        m_set.set( i, sockNew );
                        bIsAdded = true;
                        break;
                    }

                    if(!bIsAdded)
                        m_set.add(sockNew);

                    // 执行回调函数
                    sockServer.OnClientConnected( sockNew );
                }
            }
            catch ( IOException e )
            {
                // 链接失败时跳过此次循环
                continue;
            }
        }
    }

    // 启动并监听客户端的链接
    public Return start()
    {
        if (m_bIsOpened)
            return Return.OK;

        try
        {
            m_waiter = new ServerSocket(m_nPort);
            m_bIsOpened = true;
        }
        catch( SocketException e )
        {
            m_waiter = null;
            return Return.valueOf( -1, e.toString() );
        }
        catch( IOException e )
        {
            m_waiter = null;
            return Return.valueOf( -1, e.toString() );
        }

        return super.start();
    }

    // 停止监听并关闭所有客户端的链接
    public void stop()
    {
        try
        {
            m_waiter.close();
        }
        catch ( IOException e )
        {
        }
        m_bIsOpened = false;

        super.stop();

        synchronized( this )
        {
            // 关闭监听到的所有会话实体链接
            int nConnectCount = m_set.size();
            for( int i = 0; i < nConnectCount; i ++ )
            {
                ExSocket sockOld = (ExSocket)m_set.get( 0 );
                if ( sockOld.isOpened() )
                    sockOld.close();
                m_set.remove( 0 );
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // protected Data
    //////////////////////////////////////////////////////////////////////////
    protected ServerSocket  m_waiter = null;    // 服务器端实体
    protected ArrayList     m_set    = new ArrayList();     // 客户端实体集合

    protected int           m_nMaxClientCount;

    protected SocketServer  sockServer;

    protected int           m_nPort;        // 服务器监听端口
    protected boolean       m_bIsOpened;    // 监听服务是否启动
}
