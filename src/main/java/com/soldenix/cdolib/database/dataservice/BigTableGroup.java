/*
 * Bean for a named set of big tables, looked up by id through DataService.getBigTableArray.
 */
package com.soldenix.cdolib.database.dataservice;

import java.util.ArrayList;

/**
 * 大表组:组中的每个大表分散存放在多张表中
 */
public class BigTableGroup implements java.io.Serializable {
	private String _id;
	private ArrayList<BigTable> _bigTableList = new ArrayList<BigTable>();

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		this._id = id;
	}

	public void addBigTable(BigTable vBigTable) {
		_bigTableList.add(vBigTable);
	}

	/**
	 * Returns a fresh array in insertion order, which is the order getTableSQLs tries the names.
	 */
	public BigTable[] getBigTable() {
		return _bigTableList.toArray(new BigTable[_bigTableList.size()]);
	}
}
