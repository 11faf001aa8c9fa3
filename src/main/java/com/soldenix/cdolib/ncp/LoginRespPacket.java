package com.soldenix.cdolib.ncp;

import com.soldenix.cdolib.base.Utility;

class LoginRespPacket extends Packet
{
	int    nReturn;
	String strResponse;
	String strDESKey;
	
	/* (non-Javadoc)
	 * @see com.soldenix.cdolib.ncp.Packet#getBody()
	 */
	@Override
	byte[] getBody()
	{
		// Body is "key|code|response", so the client learns the login result code; a null field
		// is written as "null".
		byte[] bysBody = new StringBuilder(String.valueOf(strDESKey)).append('|').append(nReturn).append('|').
			append(strResponse).toString().getBytes(Utility.getCharset("utf-8"));
		return bysBody;
	}

	LoginRespPacket()
	{
		// -126 is 0x82, the login request type 2 with the high bit set.
		this.byType       = -126;
		this.nReturn      = 0;
		this.strResponse  = "";
		this.strDESKey    = "";
	}
}
