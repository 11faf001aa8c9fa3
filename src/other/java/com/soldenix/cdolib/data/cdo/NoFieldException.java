/*
 * Unchecked exception whose message says that the named field does not exist.
 */
package com.soldenix.cdolib.data.cdo;

public class NoFieldException extends RuntimeException
{
	public NoFieldException()
	{
	}

	public NoFieldException(String strFieldName)
	{
		super(strFieldName+" does not exist");
	}
}
