package com.soldenix.cdolib.database.mongodb;

/**
 * Response field FieldId ("#f#") set from the request field ValueId ("#v#").
 */
@SuppressWarnings("serial")
public class ReturnItem implements java.io.Serializable {
	/**
	 * Target field in the response. ValueId names the request field supplying the value.
	 */
	private String _fieldId;
	private String _valueId;

	public String getFieldId() {
		return this._fieldId;
	}

	public void setFieldId(String fieldId) {
		this._fieldId = fieldId;
	}

	public String getValueId() {
		return this._valueId;
	}

	public void setValueId(String valueId) {
		this._valueId = valueId;
	}
}
