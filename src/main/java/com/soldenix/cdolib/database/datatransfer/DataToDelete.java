/*
 * Holds the three string settings that select the records of a transfer and identify each one by
 * its key column.
 */
package com.soldenix.cdolib.database.datatransfer;

/**
 * 要搬移的记录:表名、where条件(照原样写入SQL)、逐条删除用的主键列
 */
public class DataToDelete implements java.io.Serializable {
	private String _tableName;
	/**
	 * Placed in the SQL text exactly as given, so it must already be a valid condition for the
	 * table.
	 */
	private String _whereClause;
	private String _primaryKey;

	public String getTableName() {
		return _tableName;
	}

	public void setTableName(String tableName) {
		this._tableName = tableName;
	}

	public String getWhereClause() {
		return _whereClause;
	}

	public void setWhereClause(String whereClause) {
		this._whereClause = whereClause;
	}

	public String getPrimaryKey() {
		return _primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this._primaryKey = primaryKey;
	}
}
