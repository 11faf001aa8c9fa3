/*
 * Lists the states NCPClient moves through, from TCP connect via welcome and login to logout and
 * disconnect. DISCONNECTED, like UNCONNECTED, makes threadProc1 reconnect.
 */
package com.soldenix.cdolib.ncp;

public class State
{
    public static final int	UNCONNECTED				= 0;		//未连接
    public static final int CONNECTED				= 1;		//已建立tcp连接，准备就绪
	public static final int WELCOMED				= 2;		//收到welcome，等待发送login
	public static final int LOGINNING				= 3;		//发送了login，等待服务端login返回
	public static final int LOGINED					= 4;		//已进入正常发送数据状态
	public static final int LOGOUTING 				= 5;		//发送了logout，等待服务端logout_resp
	public static final int DISCONNECTING         = 6;      //等待socket关闭
	public static final int DISCONNECTED          = 9;      //已断开连接     
}
