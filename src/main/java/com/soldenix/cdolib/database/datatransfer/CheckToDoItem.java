/*
 * Wraps a single Field, the column-to-request mapping, for one check item.
 */
package com.soldenix.cdolib.database.datatransfer;

public class CheckToDoItem implements java.io.Serializable {
	private Field _field;

	public Field getField() {
		return _field;
	}

	public void setField(Field field) {
		this._field = field;
	}
}
