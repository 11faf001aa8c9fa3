package com.soldenix.cdolib.database.mongodb;

/**
 * One field of a HandleTrans request: a Field or a Value.
 */
@SuppressWarnings("serial")
public class HandleTransItem implements java.io.Serializable {
	/**
	 * Only one of _field and _value is meant to be set, matching the choice in
	 * HandleTransItemDescriptor.
	 */
	private Field _field;
	private Value _value;

	public Field getField() {
		return this._field;
	}

	public void setField(Field field) {
		this._field = field;
	}

	public Value getValue() {
		return this._value;
	}

	public void setValue(Value value) {
		this._value = value;
	}
}
