/*
 * Holds one statement of an SQL transaction as three separate slots, select, insert and delete,
 * each with its own getter and setter.
 */
package com.soldenix.cdolib.database.dataservice;

/**
 * 一条语句:查询记录集、插入或删除,只设其一
 */
public class SQLTransChoiceItem implements java.io.Serializable {
	/**
	 * Each slot stays null until its setter is called; setting one slot leaves the other two as
	 * they were.
	 */
	private SelectRecordSet _selectRecordSet;
	private Insert _insert;
	private Delete _delete;

	public SelectRecordSet getSelectRecordSet() {
		return _selectRecordSet;
	}

	public void setSelectRecordSet(SelectRecordSet selectRecordSet) {
		this._selectRecordSet = selectRecordSet;
	}

	public Insert getInsert() {
		return _insert;
	}

	public void setInsert(Insert insert) {
		this._insert = insert;
	}

	public Delete getDelete() {
		return _delete;
	}

	public void setDelete(Delete delete) {
		this._delete = delete;
	}
}
