/*
 * Abstract base joining ValueFieldImpl's name and type storage to the ArrayField contract; both
 * constructors just pass through.
 */
package com.soldenix.cdolib.data.cdo;

public abstract class ArrayFieldImpl extends ValueFieldImpl implements
		ArrayField {
	public ArrayFieldImpl() {
		super();
	}

	public ArrayFieldImpl(String strFieldName) {
		super(strFieldName);
	}
}
