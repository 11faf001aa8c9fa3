package com.soldenix.cdolib.data.cdo;

public class TypeCastException extends RuntimeException {

	public TypeCastException() {
		super();
	}

	public TypeCastException(String expression) {
		super(expression);
	}
	
	public TypeCastException(String strFieldName, Class clazz) {
		// The message uses the literal text "strFieldName", so the name passed in never appears in
		// it.
		super("strFieldName is not type of " + clazz.getName());
	}
	
	
}
