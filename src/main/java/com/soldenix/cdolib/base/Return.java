/*
 * Return carries a call's outcome as a code, a short text and detail info, with an optional
 * throwable that only toString shows. It converts to and from a CDO for passing between services.
 */
package com.soldenix.cdolib.base;

import com.soldenix.cdolib.data.cdo.CDO;

/**
 * Result of a call: code 0 is success, any other code a failure; strText tells what happened and
 * strInfo gives detail. As a CDO it is {nCode, strText, strInfo}.
 */
public class Return
{
	public static final Return OK = new Return(0, "OK", "OK");

	private int nCode;
	private String strText;
	private String strInfo;
	private Throwable throwable;

	public Return()
	{
		// A default Return reads as success: code 0 with empty text and info.
		this(0, "", "");
	}

	public Return(int nCode, String strText, String strInfo)
	{
		this.nCode = nCode;
		this.strText = strText;
		this.strInfo = strInfo;
	}

	public static Return valueOf(int nCode, String strText)
	{
		return new Return(nCode, strText, "");
	}

	public static Return valueOf(int nCode, String strText, String strInfo)
	{
		return new Return(nCode, strText, strInfo);
	}

	/**
	 * The throwable's message becomes strInfo, and the throwable is kept.
	 */
	public static Return valueOf(int nCode, String strText, Throwable throwable)
	{
		Return ret = new Return(nCode, strText, throwable.getMessage());
		ret.throwable = throwable;
		return ret;
	}

	public static Return fromCDO(CDO cdoReturn)
	{
		// A missing nCode, strText or strInfo field throws NoFieldException, and nCode may be
		// stored as any number type.
		return new Return(cdoReturn.getIntegerValue("nCode"), cdoReturn.getStringValue("strText"),
				cdoReturn.getStringValue("strInfo"));
	}

	public CDO toCDO()
	{
		// The throwable is not written, so fromCDO(ret.toCDO()) keeps code, text and info but
		// loses it.
		CDO cdoReturn = new CDO();
		cdoReturn.setIntegerValue("nCode", nCode);
		cdoReturn.setStringValue("strText", strText);
		cdoReturn.setStringValue("strInfo", strInfo);
		return cdoReturn;
	}

	public int getCode()
	{
		return nCode;
	}

	public void setCode(int nCode)
	{
		this.nCode = nCode;
	}

	public String getText()
	{
		return strText;
	}

	public void setText(String strText)
	{
		this.strText = strText;
	}

	public String getInfo()
	{
		return strInfo;
	}

	public void setInfo(String strInfo)
	{
		this.strInfo = strInfo;
	}

	public void setThrowable(Throwable throwable)
	{
		this.throwable = throwable;
	}

	public String toString()
	{
		StringBuilder strb = new StringBuilder().append("nCode=").append(nCode).append(", strText=")
				.append(strText).append(", strInfo=").append(strInfo);
		// With a throwable it adds the throwable's own text, e.g. "nCode=1, strText=Failed,
		// strInfo=x, java.io.IOException: x".
		if (throwable != null)
		{
			strb.append(", ").append(throwable);
		}
		return strb.toString();
	}
}
