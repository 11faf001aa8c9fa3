/*
 * Holds one output SQL string as a serializable bean with a plain getter and setter.
 */
package com.soldenix.cdolib.database.dataservice;

public class SQLBlockTypeItem implements java.io.Serializable {
	private String _outputSQL;

	public String getOutputSQL() {
		return _outputSQL;
	}

	public void setOutputSQL(String outputSQL) {
		this._outputSQL = outputSQL;
	}
}
