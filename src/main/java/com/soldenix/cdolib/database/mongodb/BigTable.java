package com.soldenix.cdolib.database.mongodb;

/**
 * A table spread over the sub-databases DBId0, DBId1, ...: rows whose key field value k gives
 * table number k / TableCapacity are kept in table Name + that number, TableCountPerDB tables to a
 * database.
 */
@SuppressWarnings("serial")
public class BigTable implements java.io.Serializable {
	private String _name;
	private String _DBId;
	/**
	 * Example: with TableCapacity 1000, key 12500 gives table 12 (Name12). With TableCountPerDB 4,
	 * that table is in database 12 / 4 = 3. A zero capacity would divide by zero.
	 */
	private long _tableCapacity;
	private long _tableCountPerDB;

	public String getName() {
		return this._name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getDBId() {
		return this._DBId;
	}

	public void setDBId(String DBId) {
		this._DBId = DBId;
	}

	public long getTableCapacity() {
		return this._tableCapacity;
	}

	public void setTableCapacity(long tableCapacity) {
		this._tableCapacity = tableCapacity;
	}

	public long getTableCountPerDB() {
		return this._tableCountPerDB;
	}

	public void setTableCountPerDB(long tableCountPerDB) {
		this._tableCountPerDB = tableCountPerDB;
	}
}
