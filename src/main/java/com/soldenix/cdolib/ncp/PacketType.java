/*
 * Defines the one-byte packet types. Each reply type is its request type with the high bit 0x80
 * set, which handleToSendData uses to tell requests from replies.
 */
package com.soldenix.cdolib.ncp;

public class PacketType
{
	public static final byte WELCOME			= ((byte)0x01);			//[S->C]
	public static final byte WELCOME_RESP		= ((byte)0x81);	//[C->S]
	public static final byte LOGIN			    = ((byte)0x02);			//[C->S]
	public static final byte LOGIN_RESP		    = ((byte)0x82);	//[S->C]
	public static final byte LOGOUT			    = ((byte)0x03);			//[C->S]
	public static final byte LOGOUT_RESP		= ((byte)0x83);	//[S->C]
	public static final byte TEST				= ((byte)0x04);
	public static final byte TEST_RESP			= ((byte)0x84);
	public static final byte DATA				= ((byte)0x05);
	public static final byte DATA_RESP			= ((byte)0x85);
}
