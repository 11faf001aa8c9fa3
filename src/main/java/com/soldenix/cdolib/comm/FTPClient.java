/*
 * Uploads files over FTP by wrapping the JDK's sun.net.ftp.FtpClient. The caller sets server,
 * port, user name and password, then calls open, optionally cd, one or more put calls, and finally
 * close. All of these steps run on the single FtpClient instance created with the object. No step
 * throws: open, cd and put each return Return.OK, or a Return with code -1 and the exception
 * message.
 */
package com.soldenix.cdolib.comm;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import sun.net.ftp.FtpClient;

/**
 * FTP客户端
 * 
 */
public class FTPClient {

    // 【成员变量】
    private FtpClient ftpClient = FtpClient.create();

    // 【成员变量】服务器地址
    private String strServer;

    // 【成员变量】端口
    private int nPort;

    // 【成员变量】用户名
    private String strUserName;

    // 【成员变量】密码
    private String strPassword;

    public String getServer() {
        return strServer;
    }

    public void setServer(String strServer) {
        this.strServer = strServer;
    }

    public int getPort() {
        return nPort;
    }

    public void setPort(int nPort) {
        this.nPort = nPort;
    }

    public String getUserName() {
        return strUserName;
    }

    public void setUserName(String strUserName) {
        this.strUserName = strUserName;
    }

    public String getPassword() {
        return strPassword;
    }

    public void setPassword(String strPassword) {
        this.strPassword = strPassword;
    }

    /**
     * 打开连接
     * 
     * @return
     */
    public Return open() {
        Return ret = null;
        try {
            SocketAddress sockAddress = new InetSocketAddress(strServer, nPort);
            // A connection failure returns at once, since nothing is open yet to close.
            ftpClient.connect(sockAddress);
        } catch (Exception ex) {
            return Return.valueOf(-1, ex.getMessage());
        }
        try {
            // A null password throws NullPointerException here, and the catch below handles it
            // like a rejected login.
            ftpClient.login(strUserName, strPassword.toCharArray());
            // Binary mode sends file bytes unchanged, with no line-ending conversion.
            ftpClient.setBinaryType();
        } catch (Exception ex2) {
            // The connection succeeded but login or mode setting failed, so it is closed before
            // the error is reported.
            close();
            return Return.valueOf(-1, ex2.getMessage());
        }
        return Return.OK;
    }

    /**
     * 关闭连接
     */
    public void close() {
        try {
            // Errors while closing are ignored, so close can be called even when open did not
            // fully succeed.
            ftpClient.close();
        } catch (Exception ex) {
        }
    }

    /**
     * 连接到目标目录
     * 
     * @param strDir
     * @return
     */
    public Return cd(String strDir) {
        try {
            // The path is passed to the server as given; a relative path resolves against the
            // current remote directory.
            ftpClient.changeDirectory(strDir);
        } catch (Exception ex) {
            return Return.valueOf(-1, ex.getMessage());
        }
        return Return.OK;
    }

    /**
     * 上传文件
     * 
     * @param strSourceFile
     *            源文件名
     * @param strDestFileName
     *            目标文件名
     */
    public Return put(String strSourceFile, String strDestFileName) {
        InputStream streamInput = null;
        OutputStream streamOutput = null;
        // Copies in 10240-byte chunks; a 25000-byte file is written as 10240, 10240 and 4520
        // bytes.
        byte[] bysBuffer = new byte[10240];
        int nReadSize;
        try {
            streamInput = new FileInputStream(strSourceFile);
            streamOutput = ftpClient.putFileStream(strDestFileName);
            while ((nReadSize = streamInput.read(bysBuffer)) > 0) {
                streamOutput.write(bysBuffer, 0, nReadSize);
            }
        } catch (Exception ex) {
            return Return.valueOf(-1, ex.getMessage());
        } finally {
            Utility.closeStream(streamInput);
            // Both streams are closed before completePending, which waits for the server's reply
            // on the finished transfer.
            Utility.closeStream(streamOutput);
        }
        try {
            ftpClient.completePending();
        } catch (Exception ex) {
            return Return.valueOf(-1, ex.getMessage());
        }
        return Return.OK;
    }

    /**
     * 上传文件
     * 
     * @param bysSourceFileContent
     *            源文件内容
     * @param strDestFileName
     *            目标文件名
     */
    public Return put(byte[] bysSourceFileContent, String strDestFileName) {
        InputStream streamInput = null;
        OutputStream streamOutput = null;
        // Same chunked copy as the file variant, but reading from the given byte array.
        byte[] bysBuffer = new byte[10240];
        int nReadSize;
        try {
            streamInput = new ByteArrayInputStream(bysSourceFileContent);
            streamOutput = ftpClient.putFileStream(strDestFileName);
            while ((nReadSize = streamInput.read(bysBuffer)) > 0) {
                streamOutput.write(bysBuffer, 0, nReadSize);
            }
        } catch (Exception ex) {
            return Return.valueOf(-1, ex.getMessage());
        } finally {
            Utility.closeStream(streamInput);
            Utility.closeStream(streamOutput);
        }
        try {
            ftpClient.completePending();
        } catch (Exception ex) {
            return Return.valueOf(-1, ex.getMessage());
        }
        return Return.OK;
    }
}
