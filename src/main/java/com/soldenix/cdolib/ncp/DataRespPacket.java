/*
 * Type -123 packet whose body is bysData, null until assigned; the encryption flag comes from the
 * caller.
 */
package com.soldenix.cdolib.ncp;

class DataRespPacket extends Packet
{
	byte[] bysData;
	/* (non-Javadoc)
	 * @see com.soldenix.cdolib.ncp.Packet#getBody()
	 */
	@Override
	byte[] getBody()
	{
		return bysData;
	}

	DataRespPacket(byte byRSAFlag)
	{
		this.byType = -123;
		this.byEncryptFlag = byRSAFlag;
	}
}
