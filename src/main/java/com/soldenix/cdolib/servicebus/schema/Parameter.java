package com.soldenix.cdolib.servicebus.schema;

/**
 * A named parameter of a plugin, read by the plugin's services through getParameter.
 */
public class Parameter implements java.io.Serializable {
	private String _name;
	/**
	 * Kept as plain text. It is null when the XML gives no value.
	 */
	private String _value;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		this._value = value;
	}
}
