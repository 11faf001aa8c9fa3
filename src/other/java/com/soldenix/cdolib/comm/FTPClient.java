/*
 * Uploads files to an FTP server through the JDK's internal FtpClient. Callers set server, port,
 * user name and password first, then call open, which connects, logs in and switches to binary
 * mode. After that, cd and either put overload work on the same connection, and close ends it.
 * Every operation reports failure as a Return with code -1 and the exception message rather than
 * throwing.
 */
package com.soldenix.cdolib.comm;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import sun.net.TelnetOutputStream;
import sun.net.ftp.FtpClient;

public class FTPClient 
{
	/**
	 * 获取FTP服务器
	 * @return
	 */
	public String getServer()
	{
		return this.strServer;
	}
	/**
	 * 设置FTP服务器
	 * @param strServer
	 */
	public void setServer(String strServer)
	{
		this.strServer = strServer;
	}
	/**
	 * 获取端口号
	 * @return
	 */
	public int getPort()
	{
		return this.nPort;
	}
	/**
	 * 设置端口号
	 * @param nPort
	 */
	public void setPort(int nPort)
	{
		this.nPort = nPort;
	}
	/**
	 * 获取用户名
	 * @return
	 */
	public String getUserName()
	{
		return this.strUserName;
	}
	/**
	 * 设置用户名
	 * @param strUserName
	 */
	public void setUserName(String strUserName)
	{
		this.strUserName = strUserName;
	}
	/**
	 * 获取密码
	 * @return
	 */
	public String getPassword()
	{
		return this.strPassword;
	}
	/**
	 * 设置密码
	 * @param strPassword
	 */
	public void setPassword(String strPassword)
	{
		this.strPassword = strPassword;
	}
	/**
	 * 打开FTP
	 * @return Return.OK 打开成功，否则返回错误信息
	 */
	public Return open()
	{
		Return ret = null;
		try
		{
			// A failure to connect returns here at once, before login is attempted.
			this.ftpClient.openServer(this.strServer, this.nPort);
		}
		catch( Exception ex )
		{
			return Return.valueOf(-1, ex.getMessage());
		}
		
		try
		{
			this.ftpClient.login(this.strUserName, this.strPassword);
			// Binary mode makes FTP send the bytes unchanged, with no line-ending translation.
			this.ftpClient.binary();
		}
		catch( Exception ex )
		{
			// Login or mode failure happens after the connection is open, so it is closed before
			// the error is returned.
			this.close();
			return Return.valueOf(-1, ex.getMessage());
		}
		return Return.OK;
	}
	/**
	 * 关闭FTP
	 */
	public void close()
	{
		try
		{
			// Exceptions are ignored so close can be called at any point, including from open's
			// failure path.
			this.ftpClient.closeServer();
		}
		catch( Exception ex )
		{}
	}
	/**
	 * 切换到指定目录
	 * @param strDir 目录名称
	 * @return
	 */
	public Return cd( String strDir )
	{
		try
		{
			this.ftpClient.cd(strDir);
		}
		catch( Exception ex )
		{
			return Return.valueOf(-1, ex.getMessage());
		}
		return Return.OK;
	}
	/**
	 * 上传文件
	 * @param strSourceFile 本地文件
	 * @param strDestFileName 远程文件
	 * @return
	 */
	public Return put( String strSourceFile, String strDestFileName )
	{
		InputStream streamInput = null;
		TelnetOutputStream streamOutput = null;
		
		// The file is copied in 10240-byte chunks; a 25,000-byte file goes out as writes of 10240,
		// 10240 and 4520 bytes.
		byte[] bysBuffer = new byte[1024*10];
		
		try
		{
			streamInput = new FileInputStream(strSourceFile);
			streamOutput = this.ftpClient.put(strDestFileName);
			int nReadSize;
			// read returns -1 at end of input, which ends the loop.
			while( (nReadSize = streamInput.read(bysBuffer)) > 0 )
			{
				streamOutput.write(bysBuffer, 0, nReadSize);
			}
		}
		catch( Exception ex )
		{
			return Return.valueOf(-1, ex.getMessage());
		}
		finally
		{
			// Both streams are closed in finally, whether the copy succeeded or threw.
			Utility.closeStream(streamInput);
			Utility.closeStream(streamOutput);
		}
		return Return.OK;
	}
	/**
	 * 上传文件
	 * @param bysSourceFileContent 本地文件内容
	 * @param strDestFileName 远程文件
	 * @return
	 */
	public Return put( byte[] bysSourceFileContent, String strDestFileName )
	{
		InputStream streamInput = null;
		TelnetOutputStream streamOutput = null;
		
		byte[] bysBuffer = new byte[1024*10];
		
		try
		{
			// For an empty array the first read returns -1, so the remote file is still created,
			// with no bytes. A null array throws in this constructor and comes back as a -1
			// Return.
			streamInput = new ByteArrayInputStream(bysSourceFileContent);
			streamOutput = this.ftpClient.put(strDestFileName);
			int nReadSize;
			while( (nReadSize = streamInput.read(bysBuffer)) > 0 )
			{
				streamOutput.write(bysBuffer, 0, nReadSize);
			}
		}
		catch( Exception ex )
		{
			return Return.valueOf(-1, ex.getMessage());
		}
		finally
		{
			Utility.closeStream(streamInput);
			Utility.closeStream(streamOutput);
		}
		return Return.OK;
	}

    /**
     * One FtpClient is created per instance and reused across open, cd, put and close.
     */
    private FtpClient ftpClient = new FtpClient();
	private String strServer;
	private int nPort;
	private String strUserName;
	private String strPassword;
}
