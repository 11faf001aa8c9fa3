/*
 * Bean describing one big table split across tableCount physical tables. DataEngine.getTableSQLs
 * replaces the name in SQL with the name plus a suffix, taken from the keyId field modulo
 * tableCount.
 */
package com.soldenix.cdolib.database.dataservice;

/**
 * 大表:SQL中写作name,数据存放在name0到name(tableCount-1)这些表中;一条记录在第
 * (keyId字段的值 % tableCount)张表中
 */
public class BigTable implements java.io.Serializable {
	private String _name;
	private int _tableCount;
	/**
	 * Written as a braced field id and passed through CDO.getFieldId before lookup.
	 */
	private String _keyId;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public int getTableCount() {
		return _tableCount;
	}

	public void setTableCount(int tableCount) {
		this._tableCount = tableCount;
	}

	public String getKeyId() {
		return _keyId;
	}

	public void setKeyId(String keyId) {
		this._keyId = keyId;
	}
}
