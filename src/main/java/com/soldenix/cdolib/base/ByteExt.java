package com.soldenix.cdolib.base;

/**
 * A byte holder used as an out-parameter; it starts as 0.
 */
public class ByteExt
{
	/**
	 * Stays 0 until a callee sets it, so an unset result reads as 0.
	 */
	private byte byValue = 0;

	public byte getValue()
	{
		return byValue;
	}

	public void setValue(byte byValue)
	{
		this.byValue = byValue;
	}
}
