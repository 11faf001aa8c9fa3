package com.soldenix.cdolib.database.mongodb;

/**
 * Request field Id ("#id#") of a HandleTrans, copied from the field ValueId.
 */
@SuppressWarnings("serial")
public class Field implements java.io.Serializable {
	private String _id;
	/**
	 * Names the source field whose value is copied into field Id.
	 */
	private String _valueId;

	public String getId() {
		return this._id;
	}

	public void setId(String id) {
		this._id = id;
	}

	public String getValueId() {
		return this._valueId;
	}

	public void setValueId(String valueId) {
		this._valueId = valueId;
	}
}
