/*
 * Holds the three settings of a SetVar step as plain fields, filled through setters and read back
 * through getters; no method checks or converts them.
 */
package com.soldenix.cdolib.database.mongodb;

import com.soldenix.cdolib.database.mongodb.types.VarType;

/**
 * Sets the request field VarId ("#v#") to Value as Type.
 */
@SuppressWarnings("serial")
public class SetVar implements java.io.Serializable {
	private String _varId;
	/**
	 * Null until setType is called, since the class sets no default; Value stays a String whatever
	 * Type names.
	 */
	private VarType _type;
	private String _value;

	public String getVarId() {
		return this._varId;
	}

	public void setVarId(String varId) {
		this._varId = varId;
	}

	public VarType getType() {
		return this._type;
	}

	public void setType(VarType type) {
		this._type = type;
	}

	public String getValue() {
		return this._value;
	}

	public void setValue(String value) {
		this._value = value;
	}
}
