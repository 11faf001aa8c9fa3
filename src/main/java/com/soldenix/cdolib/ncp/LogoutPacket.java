/*
 * Type 3 logout packet that carries no body, so getBody returns null.
 */
package com.soldenix.cdolib.ncp;

class LogoutPacket extends Packet
{
	/* (non-Javadoc)
	 * @see com.soldenix.cdolib.ncp.Packet#getBody()
	 */
	@Override
	byte[] getBody()
	{
		return null;
	}

	LogoutPacket()
	{
		this.byType = 3;
	}
}
