package com.soldenix.cdolib.ncp;

/**
 * Subclasses set byType in their constructor; getBody may return null.
 */
abstract public class Packet
{
	public static final int HEADSIZE = 10 ;		//包头10个字符

    byte 			byType;			//包的类型 参见PacketType类中的类型定义
    byte			byEncryptFlag;
	int 			nSequence;
    //对于非应答包 下面是发送后置位的字段，应答包忽略之
	long  			lSentTime;		//发送时间

    abstract byte[] getBody(); //获取包体 按照报文类型获取报文
}
