/*
 * Maps one column of a moved record to one field of the checkToDo request, as two plain string
 * properties.
 */
package com.soldenix.cdolib.database.datatransfer;

/**
 * checkToDo请求的一个字段:取记录的{columnId}列,放入{valueId}字段
 */
public class Field implements java.io.Serializable {
	private String _columnId;
	private String _valueId;

	public String getColumnId() {
		return _columnId;
	}

	public void setColumnId(String columnId) {
		this._columnId = columnId;
	}

	public String getValueId() {
		return _valueId;
	}

	public void setValueId(String valueId) {
		this._valueId = valueId;
	}
}
