/*
 * Login response packet of type -126, whose body is the UTF-8 bytes of the DES key and the
 * response joined by '|'.
 */
package com.soldenix.cdolib.ncp;

import com.soldenix.cdolib.base.Utility;

class LoginRespPacket
    extends Packet
{
	int nReturn;
	String strResponse;
	String strDESKey;

	byte[] getBody()
	{
	  byte [] bysBody = (strDESKey + '|' + strResponse).getBytes(Utility.getCharset("utf-8"));
		return bysBody;
	}

	LoginRespPacket()
	{
		// login response packet type
		this.byType = -126;
		this.nReturn = 0;
		this.strResponse = "";
		this.strDESKey = "";
	}
}
