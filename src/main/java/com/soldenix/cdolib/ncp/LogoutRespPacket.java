/*
 * Type -125 logout response packet with no body, so getBody returns null.
 */
package com.soldenix.cdolib.ncp;

class LogoutRespPacket extends Packet
{

	/* (non-Javadoc)
	 * @see com.soldenix.cdolib.ncp.Packet#getBody()
	 */
	@Override
	byte[] getBody()
	{
		return null;
	}
	
	LogoutRespPacket()
	{
		this.byType = -125;
	}
}
