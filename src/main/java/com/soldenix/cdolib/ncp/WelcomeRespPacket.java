/*
 * Packet with type code -127 that has no body, since getBody returns null.
 */
package com.soldenix.cdolib.ncp;

class WelcomeRespPacket extends Packet
{
	@Override
	byte[] getBody()
	{
		return null;
	}

	WelcomeRespPacket()
	{
		byType = -127;
	}
}
