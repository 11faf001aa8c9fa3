/*
 * Abstract base giving ValueField implementations FieldImpl's name and type storage; both
 * constructors just pass through.
 */
package com.soldenix.cdolib.data.cdo;

public abstract class ValueFieldImpl extends  FieldImpl implements ValueField{
	public ValueFieldImpl() {
		super();
	}

	public ValueFieldImpl(String strFieldName) {
		super(strFieldName);
	}
}
