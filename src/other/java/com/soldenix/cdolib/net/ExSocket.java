/*
 * Wraps a TCP socket with data streams, offering big-endian primitive reads and writes,
 * modified-UTF-8 strings and length-prefixed messages. attachSocket must run before any read or
 * write, since the streams stay null until it succeeds. close releases the socket and nulls the
 * streams again, and m_bIsOpened records which of these states holds. A message on the wire is a
 * 4-byte int giving the whole packet size, header included, followed by the payload; writeMessage
 * and readMessage are the two ends of that format.
 */
package com.soldenix.cdolib.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

/**
 * 封装了Socket，提供了更先进的读写功能
 * 
 */
public class ExSocket
{
	protected Socket			 m_sock				= new Socket();
	protected DataInputStream	 m_input				= null;
	protected DataOutputStream m_output				= null;
	protected boolean			 m_bIsOpened;
	protected String			 m_strIP				= "localhost";
	protected int				 m_nPort				= 0;
	/**
	 * Upper limit, in bytes, on the size field that readMessage accepts, header included; the
	 * default is 102400.
	 */
	public int				 nBufferSize		= 100 * 1024;		// 缺省100K字节

	/** 连接是否已经打开? */
	public boolean isOpened()
	{
		return m_bIsOpened;
	}

	/** 取得服务器地址 * */
	public String getIP()
	{
		return m_strIP;
	}

	/** 设置服务器地址 * */
	public void setIP(String strIP)
	{
		m_strIP = strIP;
	}

	/** 取得服务器端口 * */
	public int getPort()
	{
		return m_nPort;
	}

	/** 设置服务器端口 * */
	public void setPort(int nPort)
	{
		m_nPort = nPort;
	}

	/** 取得Socket * */
	public Socket getSocket()
	{
		return m_sock;
	}

	/** 取得输入流 * */
	public DataInputStream getInput()
	{
		return m_input;
	}

	/** 取得输出流 * */
	public DataOutputStream getOutput()
	{
		return m_output;
	}

	/** 取得缓冲区大小 ( bytes )* */
	public int getBufferSize()
	{
		return nBufferSize;
	}

	/**
	 * 设置缓冲区大小 ( bytes )
	 * <p>
	 * 它限制了readMessage可接收的消息包的最大大小
	 */
	public void setBufferSize(int nBufferSize)
	{
		this.nBufferSize = nBufferSize;
	}

	/** 构造Socket对象，初始为未打开状态 * */
	public ExSocket()
	{
		m_bIsOpened = false;
	}

	/** 设置读取数据的超时时间（毫秒） * */
	public void setTimeout(int nTimeout) throws SocketException
	{
		// Applies to whatever socket is held now; attachSocket replaces m_sock, so a timeout set
		// before attaching does not carry over to the attached socket.
		m_sock.setSoTimeout(nTimeout);
	}

	/**
	 * 为一个已连接的Socket实例化该对象
	 * 
	 * @param sock
	 */
	public void attachSocket(Socket sock) throws SocketException, IOException
	{
		// 如果已经连接，先关掉
		if (m_bIsOpened)
			close();

		try
		{
			m_sock = sock;
			m_input = new DataInputStream(m_sock.getInputStream());
			m_output = new DataOutputStream(m_sock.getOutputStream());
			// The opened flag is set only after both streams exist, so on a failure it stays false
			// and the catch blocks reset the fields before rethrowing.
			m_bIsOpened = true;
		}
		catch (SocketException e)
		{
			m_sock = null;
			m_input = null;
			m_output = null;
			throw e;
		}
		catch (IOException e)
		{
			m_sock = null;
			m_input = null;
			m_output = null;
			throw e;
		}
	}

	/** 关闭连接 * */
	public void close()
	{
		// 如果没有打开，返回
		if (!m_bIsOpened)
			return;

		try
		{
			m_sock.close();
		}
		catch (SocketException e)
		{
		}
		catch (IOException e)
		{
		}
		;

		// Errors from closing are ignored and the state is reset regardless, so after close
		// getSocket, getInput and getOutput return null.
		m_sock = null;
		m_input = null;
		m_output = null;
		m_bIsOpened = false;
	}

	/** 返回可读数据的大小 * */
	public int available() throws IOException
	{
		return m_input.available();
	}

	/** 从输入流中读取指定大小的数据 * */
	public void readBytes(byte[] bysData, int nIndex, int nLength) throws SocketException, IOException
	{
		byte[] bysBuffer = new byte[nLength];
		int nCount = 0;
		while (true)
		{
			// Each read asks for no more than the bytes still missing and copies them to nIndex
			// plus the count so far; for nLength 10, a read of 6 then one of 4 fills the range. If
			// the stream ends first, the loop stops without an exception and leaves the rest of
			// the range unchanged.
			int nByteRead = m_input.read(bysBuffer, 0, nLength - nCount);
			if (nByteRead < 0)
				break;

			System.arraycopy(bysBuffer, 0, bysData, nIndex + nCount, nByteRead);
			nCount += nByteRead;
			if (nCount >= nLength)
				break;
		}
	}

	/** 从输入流中读取一个字节 * */
	public byte readByte() throws SocketException, IOException
	{
		return m_input.readByte();
	}

	/** 从输入流中读取一个short * */
	public short readShort() throws SocketException, IOException
	{
		return m_input.readShort();
	}

	/** 从输入流中读取一个int * */
	public int readInt() throws SocketException, IOException
	{
		return m_input.readInt();
	}

	/** 从输入流中读取一个long * */
	public long readLong() throws SocketException, IOException
	{
		return m_input.readLong();
	}

	/** 从输入流中读取字符串 * */
	public String readString() throws SocketException, IOException
	{
		return m_input.readUTF();
	}

	/** 从输入流中读取整个消息后返回，注意，ExSocket的一个消息包格式是 4字节消息大小+消息内容 * */
	public byte[] readMessage() throws SocketException, IOException
	{
		// 读取后续剩余须读数据大小
		int nLength = m_input.readInt();
		// The size counts the 4 header bytes, so 14 gives a 10-byte payload and 4 an empty one; a
		// size below 4 or above nBufferSize is refused. readFully then blocks until the whole
		// payload arrives, or throws at end of stream.
		if (nLength < 4 || nLength > nBufferSize)
			throw new SocketException("Invalid packet size " + nLength);

		// 读取纯数据部分
		byte[] bysMessage = new byte[nLength - 4];
		m_input.readFully(bysMessage, 0, nLength - 4);
		return bysMessage;
	}

	/** 向输出流中写入一个字节 * */
	public void writeByte(byte byData) throws SocketException, IOException
	{
		m_output.writeByte(byData);
	}

	/** 向输出流中写入一个short * */
	public void writeShort(short shData) throws SocketException, IOException
	{
		m_output.writeShort(shData);
	}

	/** 向输出流中写入一个int * */
	public void writeInt(int nData) throws SocketException, IOException
	{
		m_output.writeInt(nData);
	}

	/** 向输出流中写入一个long * */
	public void writeLong(long lData) throws SocketException, IOException
	{
		m_output.writeLong(lData);
	}

	/** 向输出流中写入指定数据 * */
	public void writeBytes(byte[] bysData) throws SocketException, IOException
	{
		m_output.write(bysData);
	}

	/**
	 * 向输出流中写入一个消息，注意，ExSocket的一个消息包格式是，4字节消息大小+消息内容
	 * 
	 * @param bysMessage
	 * @throws SocketException
	 * @throws IOException
	 */
	public void writeMessage(byte[] bysMessage) throws SocketException, IOException
	{
		// 写入消息包大小（含4字节长度字段）
		m_output.writeInt(bysMessage.length + 4);

		// 写入纯数据部分
		m_output.write(bysMessage, 0, bysMessage.length);
	}

	/**
	 * Writes a 2-byte length followed by the modified UTF-8 bytes, the form readString expects.
	 */
	public void writeString(String strText) throws SocketException, IOException
	{
		m_output.writeUTF(strText);
	}
}
