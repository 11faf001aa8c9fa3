/*
 * Packet with type code 1 whose body is the bysPublicKey byte array.
 */
package com.soldenix.cdolib.ncp;

class WelcomePacket extends Packet
{
	byte[] bysPublicKey;
	@Override
	byte[] getBody()
	{
		return bysPublicKey;
	}

	WelcomePacket()
	{
		byType = 1;
	}
}
