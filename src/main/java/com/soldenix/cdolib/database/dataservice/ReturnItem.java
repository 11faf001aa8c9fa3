/*
 * Pair of braced field ids: the response field fieldId receives the request field valueId, skipped
 * when the request lacks it.
 */
package com.soldenix.cdolib.database.dataservice;

public class ReturnItem implements java.io.Serializable {
	private String _fieldId;
	private String _valueId;

	public String getFieldId() {
		return _fieldId;
	}

	public void setFieldId(String fieldId) {
		this._fieldId = fieldId;
	}

	public String getValueId() {
		return _valueId;
	}

	public void setValueId(String valueId) {
		this._valueId = valueId;
	}
}
