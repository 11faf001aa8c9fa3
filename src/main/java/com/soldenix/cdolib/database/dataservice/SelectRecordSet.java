/*
 * Extends SQLBlockType with the names of the two request fields that receive a query's records and
 * their count.
 */
package com.soldenix.cdolib.database.dataservice;

/**
 * 查询记录集:记录以CDO[]放入请求的outputId字段,记录数放入recordCountId字段
 */
public class SelectRecordSet extends SQLBlockType {
	private String _outputId;
	private String _recordCountId;

	public String getOutputId() {
		return _outputId;
	}

	public void setOutputId(String outputId) {
		this._outputId = outputId;
	}

	public String getRecordCountId() {
		return _recordCountId;
	}

	public void setRecordCountId(String recordCountId) {
		this._recordCountId = recordCountId;
	}
}
