/*
 * Connects a TCP socket to the host and port held by the ExSocket base and wraps its two streams
 * as data streams. On an I/O failure, open clears the socket and streams before rethrowing, so a
 * later call starts from a clean state.
 */
package com.soldenix.cdolib.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

///////////////////////////////////////////////////////////////////////////////
//
//                  Net Socket Client for Tcp/Ip Communication
//
///////////////////////////////////////////////////////////////////////////////

public class SocketClient extends ExSocket
{

    //////////////////////////////////////////////////////////////////////////
    // public Method
    //////////////////////////////////////////////////////////////////////////

    // 开启链接
    public void open() throws SocketException, IOException
    {
        if( m_bIsOpened )
            return;

        try
        {
            m_sock = new Socket( m_strIP, m_nPort );
            m_input = new DataInputStream( m_sock.getInputStream() );
            m_output = new DataOutputStream( m_sock.getOutputStream() );
            // Set only after the socket and both streams exist, so a failure never leaves the
            // object marked open.
            m_bIsOpened = true;
        }
        catch( SocketException e )
        {
            m_sock = null;
            m_input = null;
            m_output = null;
            throw e;
        }
        catch( IOException e )
        {
            m_sock = null;
            m_input = null;
            m_output = null;
            throw e;
        }
    }
}
