/*
 * Unchecked exception for a field whose value does not have the requested type.
 */
package com.soldenix.cdolib.data.cdo;

public class TypeCastException extends RuntimeException {

	public TypeCastException() {
		super();
	}

	public TypeCastException(String expression) {
		super(expression);
	}
	
	/**
	 * The message joins the field name and the class's full name: ("age", String.class) gives "age
	 * is not type of java.lang.String".
	 */
	public TypeCastException(String strFieldName, Class clazz) {
		super(strFieldName + " is not type of " + clazz.getName());
	}
	
	
}
