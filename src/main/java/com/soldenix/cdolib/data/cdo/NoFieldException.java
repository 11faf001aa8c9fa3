/*
 * Unchecked exception for a field name that is not present; the name constructor builds a message
 * such as "age does not exist".
 */
package com.soldenix.cdolib.data.cdo;

public class NoFieldException extends RuntimeException {
	public NoFieldException() {
		super();
	}

	public NoFieldException(String strFieldName) {
		super(strFieldName + " does not exist");
	}
}
