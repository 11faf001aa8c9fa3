/*
 * Accepts TCP clients on a port in its own thread and wraps each connection in an ExSocket. Up to
 * a maximum number are kept in a list shared with reader threads under the object's monitor.
 * setSocketServer and SetPort should be called before start, which opens the server socket and
 * then starts the thread, and each accepted socket is reported to the SocketServer through
 * OnClientConnected. stop closes the server socket, stops the thread, then closes and removes
 * every held socket.
 */
package com.soldenix.cdolib.net;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.ThreadExt;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

public class SocketListener extends ThreadExt
{
    protected ServerSocket m_waiter = null;
    /**
     * Holds ExSocket entries. Closed ones stay until the accept loop drops or overwrites them, and
     * every access is synchronized on this.
     */
    protected ArrayList m_set = new ArrayList();
    /**
     * Cap used when the no-argument constructor runs.
     */
    protected int m_nMaxClientCount = 16;
    protected SocketServer sockServer = null;
    protected int m_nPort = 0;
    protected boolean m_bIsOpened = false;

    public void setSocketServer(SocketServer sockServer)
    {
        this.sockServer = sockServer;
    }

    public int GetPort()
    {
        return m_nPort;
    }

    public void SetPort(int nPort)
    {
        this.m_nPort = nPort;
    }

    public boolean IsOpened()
    {
        return m_bIsOpened;
    }

    public ExSocket getSocketAt(int nIndex)
    {
        synchronized (this)
        {
            if (m_set.size() <= nIndex)
            {
                return null;
            }

            return (ExSocket)m_set.get(nIndex);
        }
    }

    public int getSocketCount()
    {
        synchronized (this)
        {
            return m_set.size();
        }
    }

    protected SocketListener()
    {
    }

    protected SocketListener(int nMaxClientCount)
    {
        // Non-positive counts are raised to 1, so 0 or -5 still allow one client.
        if (nMaxClientCount > 0)
        {
            m_nMaxClientCount = nMaxClientCount;
        }
        else
        {
            m_nMaxClientCount = 1;
        }
    }

    protected void threadProc()
    {
        abCanExit.set(false);

        // Every loop releases the monitor while accept() blocks, so getSocketAt and getSocketCount
        // do not wait for a client to connect.
        while (!abCanExit.get())
        {
            // A one-second pause per round limits accepts to about one per second, and it is also
            // how often a full list is rechecked for a freed slot.
            ThreadExt.sleep(1000);

            synchronized (this)
            {
                // 判断是否有不需要的ExSocket
                for (int i = 0; i < m_set.size(); i++)
                {
                    ExSocket sockCur = (ExSocket)m_set.get(i);
                    if (!sockCur.isOpened())
                    {
                        m_set.remove(i);
                    }
                }

                // When full, no accept is attempted, so new clients wait in the server socket's
                // backlog until a held socket closes.
                if (m_set.size() >= m_nMaxClientCount)
                {
                    continue;
                }
            }

            Socket sock;
            try
            {
                // Blocks until a client connects. After stop closes the server socket this throws;
                // the catch ignores it and the loop checks abCanExit again.
                sock = m_waiter.accept();

                // Reads on the accepted socket time out after 60000 ms with
                // SocketTimeoutException.
                sock.setSoTimeout(60000);
                ExSocket sockNew = new ExSocket();
                sockNew.attachSocket(sock);

                // The callback below runs while the monitor is held, so getSocketAt and
                // getSocketCount wait until OnClientConnected returns, and sockServer must be set
                // before start.
                synchronized (this)
                {
                    // 找出一个空位
                    boolean bIsAdded = false;
                    int nConnectCount = m_set.size();
                    for (int i = 0; i < nConnectCount; i++)
                    {
                        ExSocket sockOld = (ExSocket)m_set.get(i);
                        if (!sockOld.isOpened())
                        {
                            // A closed entry is overwritten in place; the list grows only when
                            // none exists.
                            m_set.set(i, sockNew);
                            bIsAdded = true;
                            break;
                        }
                    }

                    if (!bIsAdded)
                    {
                        m_set.add(sockNew);
                    }

                    // 通知监听器
                    sockServer.OnClientConnected(sockNew);
                }
            }
            catch (IOException ex)
            {
            }
        }
    }

    public Return start()
    {
        // A second start while open returns OK without opening another server socket or thread.
        if (m_bIsOpened)
        {
        	return Return.OK;
        }

        try
        {
            // The port is bound before the thread starts, so a port in use reaches the caller as a
            // code -1 Return carrying the exception text.
            m_waiter = new ServerSocket(m_nPort);
            m_bIsOpened = true;
        }
        catch (SocketException ex)
        {
            m_waiter = null;
            return Return.valueOf(-1, ex.toString());
        }
        catch (IOException ex)
        {
            m_waiter = null;
            return Return.valueOf(-1, ex.toString());
        }

        return super.start();
    }

    public void stop()
    {
        try
        {
            // Closing the server socket first makes a blocked accept throw, so the listener thread
            // can see the stop request.
            m_waiter.close();
        }
        catch (IOException ex1)
        {
        }
        m_bIsOpened = false;

        super.stop();
        synchronized (this)
        {
            int nConnectCount = m_set.size();
            for (int i = 0; i < nConnectCount; i++)
            {
                // Index 0 is taken and removed each round, so after nConnectCount rounds the list
                // is empty.
                ExSocket sockOld = (ExSocket)m_set.get(0);
                if (sockOld.isOpened())
                {
                    sockOld.close();
                }
                m_set.remove(0);
            }
        }
    }
}
