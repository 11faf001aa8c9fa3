/*
 * Holds the Id, Type and Value of one Value as plain fields, set and read through accessors with
 * no checking or conversion, so Value stays a String whatever Type names.
 */
package com.soldenix.cdolib.database.mongodb;

import com.soldenix.cdolib.database.mongodb.types.ValueType;

/**
 * Request field Id ("#id#") of a HandleTrans, set to Value as Type.
 */
@SuppressWarnings("serial")
public class Value implements java.io.Serializable {
	private String _id;
	private ValueType _type;
	private String _value;

	public String getId() {
		return this._id;
	}

	public void setId(String id) {
		this._id = id;
	}

	public ValueType getType() {
		return this._type;
	}

	public void setType(ValueType type) {
		this._type = type;
	}

	public String getValue() {
		return this._value;
	}

	public void setValue(String value) {
		this._value = value;
	}
}
