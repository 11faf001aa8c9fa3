package com.soldenix.cdolib.business;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.servicebus.TransService;

/**
 * The business service of the shipped configuration (CalcPlugin.xml), so that the started
 * program answers a trans computed on the bus: add gives nSum = nA + nB.
 */
public class CalcService extends TransService
{
	public Return add(CDO cdoRequest, CDO cdoResponse)
	{
		// Plain int addition: nA = 2147483647 and nB = 1 give nSum = -2147483648, with no error
		// raised.
		cdoResponse.setIntegerValue("nSum", cdoRequest.getIntegerValue("nA") + cdoRequest.getIntegerValue("nB"));
		return Return.OK;
	}
}
