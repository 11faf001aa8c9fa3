/*
 * Type 2 login packet with encryption flag 1, whose body is the token as UTF-8 bytes.
 */
package com.soldenix.cdolib.ncp;

import com.soldenix.cdolib.base.Utility;

class LoginPacket extends Packet
{
	String strToken;
	/* (non-Javadoc)
	 * @see com.soldenix.cdolib.ncp.Packet#getBody()
	 */
	@Override
	byte[] getBody()
	{
		byte[] bysBody = strToken.getBytes(Utility.getCharset("utf-8"));
		return bysBody;
	}

	LoginPacket()
	{
		this.byType  = 2;
		this.byEncryptFlag = 1;
	}
}
