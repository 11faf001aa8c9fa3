/*
 * Packet of type 5 that carries a data id and raw data bytes, returned unchanged as the body, with
 * the encryption flag chosen by the caller.
 */
package com.soldenix.cdolib.ncp;

import com.soldenix.cdolib.base.Return;

class DataPacket extends Packet
{
	String       strDataId;
	byte[]       bysData;      // 数据信息
	byte[]       bysResponse;  // 应答数据
	Return       ret;          // 应答结果
	boolean      bWaitForResponse;
	/* (non-Javadoc)
	 * @see com.soldenix.cdolib.ncp.Packet#getBody()
	 */
	@Override
	byte[] getBody()
	{
		return bysData;
	}

	DataPacket(String strDataId, byte[] bysData, byte byEncryptFlag)
	{
		this.byType = 5;
		this.strDataId     = strDataId;
		this.bysData       = bysData;
		this.byEncryptFlag = byEncryptFlag;

		// Response slots start empty and unwaited.
		this.bysResponse      = null;
		this.ret              = null;
		this.bWaitForResponse = false;
	}

}
