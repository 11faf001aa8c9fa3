/*
 * Holds the data group and the optional big table group of one end of a transfer; Target reuses
 * both unchanged through inheritance.
 */
package com.soldenix.cdolib.database.datatransfer;

/**
 * 源(或目标)所在的数据组,及其大表组(为空时不用大表)
 */
public class Source implements java.io.Serializable {
	private String _dataGroupId;
	private String _bigTableGroupId;

	public String getDataGroupId() {
		return _dataGroupId;
	}

	public void setDataGroupId(String dataGroupId) {
		this._dataGroupId = dataGroupId;
	}

	public String getBigTableGroupId() {
		return _bigTableGroupId;
	}

	public void setBigTableGroupId(String bigTableGroupId) {
		this._bigTableGroupId = bigTableGroupId;
	}
}
