/*
 * Wraps a connected java.net.Socket in data streams for big-endian typed reads and writes and for
 * length-prefixed messages. attachSocket takes over a socket, opens both streams and marks the
 * wrapper opened, and close shuts the socket and clears the streams. The read and write methods
 * use the streams directly, so they need attachSocket first. A message frame is a 4-byte int
 * holding the payload length plus 4, followed by the payload. writeMessage writes such frames, and
 * readMessage checks them against nBufferSize.
 */
package com.soldenix.cdolib.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

/**
 * Socket basis class
 */
public class ExSocket
{
    /**
     * Starts as an unconnected socket so setTimeout can run before attachSocket, which replaces
     * it.
     */
    protected Socket m_sock = new Socket();
    protected DataInputStream m_input = null;
    protected DataOutputStream m_output = null;

    protected boolean m_bIsOpened;
    /**
     * IP and port are only stored and returned here; attachSocket does not update them.
     */
    protected String m_strIP = "localhost";
    protected int m_nPort = 0;
    /**
     * Largest frame readMessage accepts, header included: 1024 * 100 = 102,400 bytes.
     */
    public int nBufferSize = 1024 * 100;

    public boolean isOpened()
    {
        return m_bIsOpened;
    }

    public String getIP()
    {
        return m_strIP;
    }

    public void setIP(String strIP)
    {
        m_strIP = strIP;
    }

    public int getPort()
    {
        return m_nPort;
    }

    public void setPort(int nPort)
    {
        m_nPort = nPort;
    }

    public Socket getSocket()
    {
        return m_sock;
    }

    public DataInputStream getInput()
    {
        return m_input;
    }

    public DataOutputStream getOutput()
    {
        return m_output;
    }

    public int getBufferSize()
    {
        return nBufferSize;
    }

    public void setBufferSize(int nBufferSize)
    {
        this.nBufferSize = nBufferSize;
    }

    public ExSocket()
    {
        m_bIsOpened = false;
    }

    public void setTimeout(int nTimeout) throws SocketException
    {
        m_sock.setSoTimeout(nTimeout);
    }

    public void attachSocket(Socket sock) throws SocketException, IOException
    {
        // An earlier socket is closed first, so only one is held at a time.
        if(m_bIsOpened)
        {
            this.close();
        }
        try
        {
            m_sock = sock;
            m_input = new DataInputStream(m_sock.getInputStream());
            m_output = new DataOutputStream(m_sock.getOutputStream());
            m_bIsOpened = true;
        }
        catch(SocketException e)
        {
            // On failure the fields are cleared and the opened flag stays false, either from the
            // close above or from before.
            m_sock = null;
            m_input = null;
            m_output = null;
            throw e;
        }
        catch(IOException e)
        {
            m_sock = null;
            m_input = null;
            m_output = null;
            throw e;
        }
    }

    public void close()
    {
        // Without an attached socket there is nothing to release, so the constructor's socket is
        // left alone.
        if(!m_bIsOpened)
        {
            return;
        }

        try
        {
            // Close errors are ignored; the fields are reset either way.
            m_sock.close();
        }
        catch(SocketException e)
        {
        }
        catch(IOException e)
        {
        }
        m_sock = null;
        m_input = null;
        m_output = null;
        m_bIsOpened = false;
    }

    public int available() throws IOException
    {
        return m_input.available();
    }

    /**
     * Reads until nLength bytes sit in bysData from nIndex on, or until the stream ends. The count
     * returned is below nLength only at end of stream. For nLength 10, a read of 6 and then a read
     * of 4 fill the range in two passes.
     */
    public int readBytes(byte[] bysData, int nIndex, int nLength)
            throws SocketException, IOException
    {
        // Scratch buffer reused on each pass and copied into place at nIndex + nCount.
        byte[] bysBuffer = new byte[nLength];
        int nCount = 0;

        do
        {
            int nByteRead = m_input.read(bysBuffer, 0, nLength - nCount);
            if(nByteRead < 0)
            {
                break;
            }
            System.arraycopy(bysBuffer, 0, bysData, nIndex + nCount, nByteRead);
            nCount += nByteRead;
        } while(nCount < nLength);

        return nCount;
    }

    public byte readByte() throws SocketException, IOException
    {
        return m_input.readByte();
    }

    public short readShort() throws SocketException, IOException
    {
        return m_input.readShort();
    }

    public int readInt() throws SocketException, IOException
    {
        return m_input.readInt();
    }

    public long readLong() throws SocketException, IOException
    {
        return m_input.readLong();
    }

    public String readString() throws SocketException, IOException
    {
        // readUTF expects a 2-byte length followed by modified UTF-8, as writeString sends.
        return m_input.readUTF();
    }

    public byte[] readMessage() throws SocketException, IOException
    {
        int nLength;
        byte[] bysMessage;

        nLength = m_input.readInt();
        // E.g. a header of 10 gives a 6-byte payload and 4 gives an empty one; with the default
        // size, 3 or 102,401 is rejected.
        if(nLength < 4 || nLength > nBufferSize)
            throw new SocketException("Invalid packet size " + nLength);

        bysMessage = new byte[nLength - 4];
        // A short count means the peer closed the stream mid-frame.
        if(readBytes(bysMessage, 0, nLength - 4) < nLength - 4)
            throw new SocketException("Connection closed before end of packet");
        return bysMessage;
    }

    public void writeByte(byte byData) throws SocketException, IOException
    {
        m_output.writeByte(byData);
    }

    public void writeShort(short shData) throws SocketException, IOException
    {
        m_output.writeShort(shData);
    }

    public void writeInt(int nData) throws SocketException, IOException
    {
        m_output.writeInt(nData);
    }

    public void writeLong(long lData) throws SocketException, IOException
    {
        m_output.writeLong(lData);
    }

    public void writeBytes(byte[] bysData) throws SocketException, IOException
    {
        m_output.write(bysData);
    }

    public void writeMessage(byte[] bysMessage) throws SocketException, IOException
    {
        // The length counts the 4-byte header itself, so a 6-byte payload is sent with header 10.
        m_output.writeInt(bysMessage.length + 4);
        m_output.write(bysMessage, 0, bysMessage.length);
    }

    public void writeString(String strText) throws SocketException, IOException
    {
        m_output.writeUTF(strText);
    }
}
